/*
 * Consumes every touch on buyBookPopup without acting on it, keeping taps from reaching views
 * beneath.
 */
package com.activity.read;

import android.view.MotionEvent;
import android.view.View;

class ReadBuyTouchListener implements View.OnTouchListener {
	final ReadStoryActivity activity;

	ReadBuyTouchListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
