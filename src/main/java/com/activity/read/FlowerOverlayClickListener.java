/*
 * Tap that closes the flower overlay early; removing pending 10002 messages keeps MyHandler from
 * removing the same overlay again later.
 */
package com.activity.read;

import android.view.View;


class FlowerOverlayClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerOverlayClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handler.removeMessages(10002);
		activity.rootFrame.removeView(activity.overlayLayout);
	}
}
