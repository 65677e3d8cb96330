package com.activity.read;

import android.view.View;


class PageModeClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	PageModeClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(2);
	}
}
