/*
 * Pull-to-refresh handler for the coin spending list. It passes the activity's current pageIndex
 * to requestRecords.
 */
package com.activity.shop;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** A pull on the coin spending list asks for its next page. */
class RefreshHandler extends PtrDefaultHandler {
	final CoinConsumeActivity activity;
	final PtrFrameLayout frame;

	RefreshHandler(CoinConsumeActivity activity, PtrFrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		activity.requestRecords(activity.pageIndex);
		// The frame passed to the callback is the one completed, as soon as requestRecords
		// returns.
		frame.refreshComplete();
	}
}
