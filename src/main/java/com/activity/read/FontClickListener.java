package com.activity.read;

import android.view.View;


class FontClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FontClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(3);
	}
}
