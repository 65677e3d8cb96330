/*
 * Sets the top bar, bottom bar and bgLayout all to GONE once the hide animation ends, so the
 * settings panel closes with the menu and the bars stay visible while they animate out.
 */
package com.activity.read;

import android.view.View;
import android.view.animation.Animation;

class MenuHideAnimationListener implements Animation.AnimationListener {
	final ReadStoryActivity activity;

	MenuHideAnimationListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.topBar.setVisibility(View.GONE);
		activity.bottomBar.setVisibility(View.GONE);
		activity.bgLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
