/*
 * Speed button 4: selects read mode 4 through selectReadMode, like the other speed buttons.
 */
package com.activity.read;

import android.view.View;


class Speed4ClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	Speed4ClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(4);
	}
}
