/*
 * Click handler for the reading screen's ticket popup: a tap dismisses activity.ticketPopup and
 * does nothing else.
 */
package com.activity.read;

import android.view.View;


class TicketCancelListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	TicketCancelListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.ticketPopup.dismiss();
	}
}
