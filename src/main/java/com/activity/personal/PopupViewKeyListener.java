/*
 * Back handling for another view of the message pop-up, the same as PopupLayoutKeyListener: any
 * Back event, press or release, dismisses popupWindow and is consumed.
 */
package com.activity.personal;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes the message pop-up.
 */
class PopupViewKeyListener implements View.OnKeyListener {
	final MyMessageActivity activity;

	PopupViewKeyListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
