/*
 * Runnable that reads the adapter's animatedPosition and context. The context must be a
 * ReadStoryActivity, or the cast throws.
 */
package com.adapter;

import com.activity.read.ReadStoryActivity;

/** After a new text row shows: it counts as read, and in auto mode the next item follows after the interval. */
class ContentPostTask implements Runnable {
	final BookItemNewStyleAdapter2 adapter;

	ContentPostTask(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		ReadStoryActivity activity = (ReadStoryActivity) adapter.context;
		// The range check skips marking when animatedPosition is -1 or past the end of items.
		if (adapter.animatedPosition >= 0 && adapter.animatedPosition < adapter.items.size())
			adapter.items.get(adapter.animatedPosition).itemSelectState = true;
		// bookManager may be null. Otherwise message 1000 goes to the activity's handler after the
		// adapter's static interval.
		if (activity.bookManager != null && activity.bookManager.mode == 1)
			activity.handler.sendEmptyMessageDelayed(1000, BookItemNewStyleAdapter2.interval);
	}
}
