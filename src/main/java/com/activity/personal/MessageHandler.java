/*
 * On message 0, removes the loading footer that MessageScrollListener added, refreshes the list
 * and its empty state, and allows paging again only while pageOffset is above 0.
 */
package com.activity.personal;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0: the list changed; shows it (or the empty view) and allows loading the next page.
 */
class MessageHandler extends Handler {
	final MyMessageActivity activity;

	MessageHandler(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.messageListView.removeFooterView(activity.footerView);
			activity.adapter.notifyDataSetChanged();
			activity.updateEmptyState();
			activity.hasMore = activity.pageOffset > 0;
		}
	}
}
