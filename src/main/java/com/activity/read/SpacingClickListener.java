package com.activity.read;

import android.view.View;


class SpacingClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	SpacingClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(5);
	}
}
