/*
 * Cancel in the share dialog: dismisses the inner dialog of the ShareDialog this listener was
 * built with, without starting any share.
 */
package com.activity.read;

import android.view.View;

import com.widget.iosdialog.ShareDialog;

class ShareDialogCancelListener implements View.OnClickListener {
	final ReadStoryActivity activity;
	final ShareDialog shareDialog;

	ShareDialogCancelListener(ReadStoryActivity activity, ShareDialog shareDialog) {
		this.activity = activity;
		this.shareDialog = shareDialog;
	}

	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
	}
}
