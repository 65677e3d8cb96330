/*
 * Release-only Back handling identical to ReadBuyKeyListener, on another view of buyBookPopup, so
 * Back closes the pop-up from either view.
 */
package com.activity.read;

import android.view.KeyEvent;
import android.view.View;

class ReadBuyRootKeyListener implements View.OnKeyListener {
	final ReadStoryActivity activity;

	ReadBuyRootKeyListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity.buyBookPopup != null) {
			activity.buyBookPopup.dismiss();
			return true;
		}
		return false;
	}
}
