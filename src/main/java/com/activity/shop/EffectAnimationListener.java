/*
 * All three animation callbacks are empty, so the flower effect's animation triggers no work at
 * its start, its repeat or its end.
 */
package com.activity.shop;

import android.view.animation.Animation;

/** The success effect's animation: the effect stays until it is tapped. */
class EffectAnimationListener implements Animation.AnimationListener {
	final BuyFlowerActivity activity;

	EffectAnimationListener(BuyFlowerActivity activity) {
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
