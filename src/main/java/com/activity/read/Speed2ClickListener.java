/*
 * Speed button 2: selects read mode 2 through selectReadMode, like the other speed buttons.
 */
package com.activity.read;

import android.view.View;


class Speed2ClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	Speed2ClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(2);
	}
}
