/*
 * Close button of buyBookPopup: dismisses it without buying or opening any other screen.
 */
package com.activity.read;

import android.view.View;


class ReadBuyCloseListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ReadBuyCloseListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyBookPopup.dismiss();
	}
}
