/*
 * Key handler that lets the back key close the reading screen's ticket popup.
 */
package com.activity.read;

import android.view.KeyEvent;
import android.view.View;

class TicketKeyListener implements View.OnKeyListener {
	final ReadStoryActivity activity;

	TicketKeyListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the ACTION_UP half of a back press acts, so one press dismisses once. Returning
		// true consumes the key, and a null popup leaves it to other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity.ticketPopup != null) {
			activity.ticketPopup.dismiss();
			return true;
		}
		return false;
	}
}
