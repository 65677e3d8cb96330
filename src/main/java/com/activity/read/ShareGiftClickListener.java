/*
 * Click handler that hides hintLayout with GONE, so the hint also stops taking layout space.
 */
package com.activity.read;

import android.view.View;


class ShareGiftClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ShareGiftClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hintLayout.setVisibility(View.GONE);
	}
}
