/*
 * Speed button 5: selects read mode 5, the highest number any mode button passes to
 * selectReadMode.
 */
package com.activity.read;

import android.view.View;


class Speed5ClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	Speed5ClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(5);
	}
}
