package com.activity.read;

import android.view.View;


class FlowerClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bgLayout.setVisibility(activity.bgLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
