/*
 * Share button: sets shareScene 1 before showShareDialog, the same scene ShareTicketClickListener
 * uses, where the gift button uses 3.
 */
package com.activity.read;

import android.view.View;


class ShareClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ShareClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareScene = 1;
		activity.showShareDialog();
	}
}
