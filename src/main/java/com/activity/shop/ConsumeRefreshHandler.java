/*
 * Pull-to-refresh handler for the tip list. It passes the activity's current page to loadConsumes.
 */
package com.activity.shop;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** A pull on the flower tip list asks for its next page. */
class ConsumeRefreshHandler extends PtrDefaultHandler {
	final TicketConsumeActivity activity;
	final PtrFrameLayout frame;

	ConsumeRefreshHandler(TicketConsumeActivity activity, PtrFrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		activity.loadConsumes(activity.page);
		// The frame passed to the callback is the one completed, as soon as loadConsumes returns.
		frame.refreshComplete();
	}
}
