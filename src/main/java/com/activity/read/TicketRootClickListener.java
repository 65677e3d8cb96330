/*
 * Tap handler that closes the ticket popup and then opens BuyTicketActivity.
 */
package com.activity.read;

import android.view.View;
import android.os.Bundle;

import com.activity.shop.BuyTicketActivity;

class TicketRootClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	TicketRootClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.ticketPopup.dismiss();
		// The popup is dismissed before the bundle is built, and the bundle carries
		// OPEN_BY_TICKETS = 1 to the purchase screen.
		Bundle bundle = new Bundle();
		bundle.putInt("OPEN_BY_TICKETS", 1);
		activity.openActivity(BuyTicketActivity.class, bundle);
	}
}
