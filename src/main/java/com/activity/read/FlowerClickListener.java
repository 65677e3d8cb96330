/*
 * Flower button: in net mode it opens the flower dialog; otherwise it sends the user to
 * registration instead.
 */
package com.activity.read;

import android.view.View;
import com.utils.Util;

class FlowerClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Util.isNetMode()) {
			activity.showFlowerDialog();
		} else {
			activity.openRegister();
		}
	}
}
