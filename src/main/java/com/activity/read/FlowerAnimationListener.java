/*
 * Animation listener whose three callbacks are all empty, so setting it on an animation adds no
 * behaviour at start, end or repeat.
 */
package com.activity.read;

import android.view.animation.Animation;

class FlowerAnimationListener implements Animation.AnimationListener {
	final ReadStoryActivity activity;

	FlowerAnimationListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
