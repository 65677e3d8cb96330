/*
 * Share option in buyBookPopup: closes the pop-up, then opens the share dialog with shareScene 1,
 * as the plain share button does.
 */
package com.activity.read;

import android.view.View;


class ShareTicketClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ShareTicketClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyBookPopup.dismiss();
		activity.shareScene = 1;
		activity.showShareDialog();
	}
}
