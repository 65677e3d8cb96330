/*
 * Click handler that hides the reading screen's hintLayout by setting it GONE, so the layout gives
 * up its space.
 */
package com.activity.read;

import android.view.View;


class TicketCloseListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	TicketCloseListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hintLayout.setVisibility(View.GONE);
	}
}
