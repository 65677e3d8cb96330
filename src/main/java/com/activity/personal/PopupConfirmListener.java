/*
 * Dismisses MyMessageActivity's popupWindow directly, so the window has to exist by the time the
 * click arrives.
 */
package com.activity.personal;

import android.view.View;

/**
 * Closes the message pop-up.
 */
class PopupConfirmListener implements View.OnClickListener {
	final MyMessageActivity activity;

	PopupConfirmListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
