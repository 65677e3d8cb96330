package com.activity.read;

import android.view.View;


class BrightnessClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BrightnessClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(1);
	}
}
