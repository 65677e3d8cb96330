/*
 * Default button: selects read mode 0, while the speed buttons select modes 1 to 5 through the
 * same call.
 */
package com.activity.read;

import android.view.View;


class DefaultModeClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	DefaultModeClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(0);
	}
}
