/*
 * Tap handler that closes the ticket popup, sets the activity's shareScene to 3 and then calls
 * showShareDialog, in that order.
 */
package com.activity.read;

import android.view.View;


class TicketShareListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	TicketShareListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.ticketPopup.dismiss();
		activity.shareScene = 3;
		activity.showShareDialog();
	}
}
