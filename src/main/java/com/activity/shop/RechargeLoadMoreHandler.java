/*
 * Load-more listener for the recharge list. It ends the footer's loading state at once and
 * requests nothing.
 */
package com.activity.shop;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The recharge list comes whole in one reply: there is no more to load. */
class RechargeLoadMoreHandler implements XListViewListener {
	final RechargeRecordActivity activity;
	final PtrFrameLayout frame;

	RechargeLoadMoreHandler(RechargeRecordActivity activity, PtrFrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public void onLoadMore() {
		activity.rechargeListView.stopLoadMore();
	}
}
