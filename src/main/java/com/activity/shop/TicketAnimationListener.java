/*
 * All three animation callbacks are empty, so the ticket effect's animation triggers no work at
 * its start, its repeat or its end.
 */
package com.activity.shop;

import android.view.animation.Animation;

/** The success effect's animation: the effect stays until it is tapped. */
class TicketAnimationListener implements Animation.AnimationListener {
	final BuyTicketActivity activity;

	TicketAnimationListener(BuyTicketActivity activity) {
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
