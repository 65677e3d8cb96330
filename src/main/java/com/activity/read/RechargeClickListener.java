/*
 * Recharge button: opens BuyTicketActivity without the OPEN_BY_TICKETS extra that
 * TicketBuyListener sets when tickets run out.
 */
package com.activity.read;

import android.view.View;
import com.activity.shop.BuyTicketActivity;

class RechargeClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	RechargeClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openActivity(BuyTicketActivity.class);
	}
}
