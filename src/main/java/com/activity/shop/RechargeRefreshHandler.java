/*
 * Pull-to-refresh handler. It empties rechargeItems, redraws the list, asks for the data again and
 * closes the pull header.
 */
package com.activity.shop;

import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** A pull on the recharge list loads it again from the start. */
class RechargeRefreshHandler extends PtrDefaultHandler {
	final RechargeRecordActivity activity;
	final PtrFrameLayout frame;

	RechargeRefreshHandler(RechargeRecordActivity activity, PtrFrameLayout frame) {
		this.activity = activity;
		this.frame = frame;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		activity.rechargeItems.clear();
		((BaseAdapter) ((HeaderViewListAdapter) activity.rechargeListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		activity.loadRecharges();
		frame.refreshComplete();
	}
}
