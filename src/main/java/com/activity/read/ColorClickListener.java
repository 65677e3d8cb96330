package com.activity.read;

import android.view.View;


class ColorClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ColorClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(4);
	}
}
