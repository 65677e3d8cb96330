package com.activity.read;

import android.view.View;


class FontSizeClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FontSizeClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(0);
	}
}
