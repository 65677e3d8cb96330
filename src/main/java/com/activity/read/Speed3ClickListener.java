/*
 * Speed button 3: selects read mode 3 through selectReadMode, like the other speed buttons.
 */
package com.activity.read;

import android.view.View;


class Speed3ClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	Speed3ClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(3);
	}
}
