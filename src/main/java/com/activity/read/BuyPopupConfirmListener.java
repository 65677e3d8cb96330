/*
 * Confirm in buyPopup: dismisses it, then restarts the story from the book manager's reset
 * selection.
 */
package com.activity.read;

import android.view.View;
import com.app.MyApplication;

class BuyPopupConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BuyPopupConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyPopup.dismiss();
		// Nothing is sent when the reset fails; the paths go as Gson JSON with type byte 0, where
		// TicketBuyListener sends 1.
		if (activity.bookManager.resetSelection()) {
			String jsonStr = MyApplication.getInstance().gson.toJson(activity.bookManager.selectedPaths);
			activity.sendRestartRequest((byte) 0, activity.bookManager.selectedIndex, jsonStr);
		}
	}
}
