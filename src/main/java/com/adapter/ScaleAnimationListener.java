/*
 * Animation listener that acts only at the end, hiding the adapter's animatedView; start and
 * repeat do nothing.
 */
package com.adapter;

import android.view.View;
import android.view.animation.Animation;

/** End of the lightning image's shrink: the image goes away. */
class ScaleAnimationListener implements Animation.AnimationListener {
	final BookItemNewStyleAdapter2 adapter;

	ScaleAnimationListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// animatedView can be null; then nothing is hidden and no exception is thrown.
		if (adapter.animatedView != null)
			adapter.animatedView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
