/*
 * Cancel in the restart prompt; onClick is empty, so the click changes nothing here.
 */
package com.activity.read;

import android.view.View;


class RestartCancelListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	RestartCancelListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

	}
}
