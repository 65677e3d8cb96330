/*
 * Back dismisses buyPopup on key release and is consumed; the press, other keys, or a null
 * buyPopup return false so the event passes on.
 */
package com.activity.read;

import android.view.KeyEvent;
import android.view.View;

class BuyPopupKeyListener implements View.OnKeyListener {
	final ReadStoryActivity activity;

	BuyPopupKeyListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity.buyPopup != null) {
			activity.buyPopup.dismiss();
			return true;
		}
		return false;
	}
}
