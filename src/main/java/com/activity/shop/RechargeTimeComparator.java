package com.activity.shop;

import com.bean.RechargeItem;

import java.util.Comparator;

/** Newest recharge first. */
class RechargeTimeComparator implements Comparator<RechargeItem> {
	final RechargeRecordActivity activity;

	RechargeTimeComparator(RechargeRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(RechargeItem a, RechargeItem b) {
		// The arguments are swapped so the sort runs by time, descending. Long.compare avoids the
		// overflow that subtracting two times could cause.
		return Long.compare(b.time, a.time);
	}
}
