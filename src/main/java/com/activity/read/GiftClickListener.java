/*
 * Gift button: opens the share dialog with shareScene 3, where the share and ticket buttons use 1.
 */
package com.activity.read;

import android.view.View;


class GiftClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	GiftClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareScene = 3;
		activity.showShareDialog();
	}
}
