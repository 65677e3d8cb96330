/*
 * Restart button in the reader; all of its handling lives in the activity's onRestartReadClicked.
 */
package com.activity.read;

import android.view.View;


class RestartClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	RestartClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRestartReadClicked();
	}
}
