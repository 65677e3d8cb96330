/*
 * Runnable that smoothly scrolls the reader's list to its last position, getCount() - 1. The
 * adapter's context must be a ReadStoryActivity.
 */
package com.adapter;

import com.activity.read.ReadStoryActivity;

/** After an option row shows: the list scrolls to its last button row. */
class OptionPostTask implements Runnable {
	final BookItemNewStyleAdapter2 adapter;
	final int rowCount;

	OptionPostTask(BookItemNewStyleAdapter2 adapter, int rowCount) {
		this.adapter = adapter;
		this.rowCount = rowCount;
	}

	@Override
	public void run() {
		ReadStoryActivity activity = (ReadStoryActivity) adapter.context;
		activity.listView.smoothScrollToPosition(activity.listView.getCount() - 1);
	}
}
