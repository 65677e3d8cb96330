/*
 * Dismisses the wrapped dialog before calling the activity's shareToWeixin with 0; the dialog
 * closes whether or not the share succeeds.
 */
package com.activity.read;

import android.view.View;

import com.widget.iosdialog.ShareDialog;

/** "微信" in the share dialog. */
class ShareDialogWeixinListener implements View.OnClickListener {
	final ReadStoryActivity activity;
	final ShareDialog shareDialog;

	ShareDialogWeixinListener(ReadStoryActivity activity, ShareDialog shareDialog) {
		this.activity = activity;
		this.shareDialog = shareDialog;
	}

	@Override
	public void onClick(View v) {
		shareDialog.dialog.dismiss();
		activity.shareToWeixin(0);
	}
}
