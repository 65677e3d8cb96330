/*
 * Settings button toggles bgLayout between VISIBLE and GONE; an INVISIBLE bgLayout counts as
 * hidden and becomes VISIBLE.
 */
package com.activity.read;

import android.view.View;


class SettingsClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	SettingsClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bgLayout.setVisibility(activity.bgLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
