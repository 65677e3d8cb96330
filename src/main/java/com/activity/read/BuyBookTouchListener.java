/*
 * Consumes every touch on the buy-book pop-up without acting on it, so taps do not reach views
 * beneath.
 */
package com.activity.read;

import android.view.MotionEvent;
import android.view.View;

class BuyBookTouchListener implements View.OnTouchListener {
	final ReadStoryActivity activity;

	BuyBookTouchListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
