/*
 * Touch listener on the dimmed backdrop of the message pop-up: only lifting the finger dismisses
 * it, and returning true for every event keeps touches from reaching views beneath.
 */
package com.activity.personal;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the dimmed area around the message pop-up closes it.
 */
class PopupTouchListener implements View.OnTouchListener {
	final MyMessageActivity activity;

	PopupTouchListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.popupWindow.dismiss();
		}
		return true;
	}
}
