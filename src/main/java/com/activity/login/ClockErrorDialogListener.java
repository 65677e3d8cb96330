/*
 * Button listener for a login dialog that only dismisses the dialog, leaving the login screen as
 * it was.
 */
package com.activity.login;

import android.content.DialogInterface;

class ClockErrorDialogListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;

	ClockErrorDialogListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
