/*
 * Listens to a row's animation and, at its end, hands off to the adapter's shared animatedView and
 * fadeAnimation.
 */
package com.adapter;

import android.view.View;
import android.view.animation.Animation;

/** End of a text row's fade-in: the lightning shrinks away and the next new row may flash. */
class AlphaAnimationListener implements Animation.AnimationListener {
	final BookItemNewStyleAdapter2 adapter;

	AlphaAnimationListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// animatedView may be null when no view is waiting. Otherwise it is made visible and
		// starts fadeAnimation.
		if (adapter.animatedView != null) {
			adapter.animatedView.setVisibility(View.VISIBLE);
			adapter.animatedView.startAnimation(adapter.fadeAnimation);
		}
		// -1 marks that no row is animating. notifyDataSetChanged then rebinds the rows with that
		// state cleared.
		adapter.animatedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
