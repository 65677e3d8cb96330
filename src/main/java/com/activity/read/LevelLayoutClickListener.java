/*
 * The badge view is passed in rather than read from the activity, so the click removes from
 * rootFrame exactly the view this listener was built for.
 */
package com.activity.read;

import android.view.View;
import android.widget.RelativeLayout;

/** A tap on the badge overlay closes it. */
class LevelLayoutClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;
	final RelativeLayout badgeLayout;

	LevelLayoutClickListener(ReadStoryActivity activity, RelativeLayout badgeLayout) {
		this.activity = activity;
		this.badgeLayout = badgeLayout;
	}

	@Override
	public void onClick(View v) {
		activity.rootFrame.removeView(badgeLayout);
	}
}
