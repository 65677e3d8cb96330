/*
 * Runnable that scrolls the reader's list smoothly to its last position, getCount() - 1. The
 * adapter's context must be a ReadStoryActivity.
 */
package com.adapter;

import com.activity.read.ReadStoryActivity;

/** After the end row shows: the list scrolls to it. */
class EndPostTask implements Runnable {
	final BookItemNewStyleAdapter2 adapter;

	EndPostTask(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		ReadStoryActivity activity = (ReadStoryActivity) adapter.context;
		activity.listView.smoothScrollToPosition(activity.listView.getCount() - 1);
	}
}
