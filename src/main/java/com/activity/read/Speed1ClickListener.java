/*
 * Speed button 1: selects read mode 1 through the same selectReadMode call as modes 0 to 5.
 */
package com.activity.read;

import android.view.View;


class Speed1ClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	Speed1ClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectReadMode(1);
	}
}
