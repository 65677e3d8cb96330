/*
 * Release-only Back handling identical to FlowerKeyListener, set on another view of the flower
 * pop-up so Back dismisses it from either one.
 */
package com.activity.read;

import android.view.KeyEvent;
import android.view.View;

class FlowerRootKeyListener implements View.OnKeyListener {
	final ReadStoryActivity activity;

	FlowerRootKeyListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity.flowerPopup != null) {
			activity.flowerPopup.dismiss();
			return true;
		}
		return false;
	}
}
