/*
 * Pull-to-refresh handler for the message list. It allows a pull only where the library's default
 * check does, then empties the list and asks for the messages again.
 */
package com.activity.personal;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh: loads the list again from the newest message.
 */
class MessageRefreshHandler implements PtrHandler {
	final MyMessageActivity activity;
	final PtrFrameLayout frame;

	MessageRefreshHandler(MyMessageActivity activity, PtrFrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout layout, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(layout, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout layout) {
		activity.messages.clear();
		activity.requestMessages();
		// The refresh header closes after a fixed 1000 ms, whether or not the reply has arrived.
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				frame.refreshComplete();
			}
		}, 1000);
	}
}
