/*
 * Cancel in buyPopup only dismisses it, leaving the book manager's selection untouched.
 */
package com.activity.read;

import android.view.View;


class BuyPopupCancelListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BuyPopupCancelListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyPopup.dismiss();
	}
}
