/*
 * Requests the next page when the last visible row comes within prefetchThreshold rows of the end.
 * With 20 rows, a threshold of 3 and rows 12 to 17 shown, 18 ≥ 17 fires.
 */
package com.activity.personal;

import android.widget.AbsListView;

/**
 * Near the end of the list, asks for the next ten older messages.
 */
class MessageScrollListener implements AbsListView.OnScrollListener {
	final MyMessageActivity activity;

	MessageScrollListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (activity.hasMore && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - activity.prefetchThreshold) {
			// Clearing hasMore first stops further scroll calls from sending duplicates until
			// MessageHandler sets it again. An offset of 25 asks for (25, 15); an offset of 4 asks
			// for (4, 0).
			activity.hasMore = false;
			activity.messageListView.addFooterView(activity.footerView, null, false);
			activity.sendPageRequest(activity.pageOffset, Math.max(activity.pageOffset - 10, 0));
		}
	}
}
