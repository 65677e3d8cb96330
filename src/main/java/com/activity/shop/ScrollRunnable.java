/*
 * Scrolls a view so the bottom of the given content lines up with the view's bottom edge, as far
 * as the content allows.
 */
package com.activity.shop;

import android.view.View;

class ScrollRunnable implements Runnable {
	final BuyCoinActivity activity;
	final View scrollTarget;
	final View contentView;

	ScrollRunnable(BuyCoinActivity activity, View scrollTarget, View contentView) {
		this.activity = activity;
		this.scrollTarget = scrollTarget;
		this.contentView = contentView;
	}

	@Override
	public void run() {
		if (scrollTarget != null && contentView != null) {
			// Example: content measured at 1500 inside a 900-high view gives 600. Content shorter
			// than the view gives a negative value, which is clamped to 0 and leaves the view at
			// the top.
			int offset = contentView.getMeasuredHeight() - scrollTarget.getHeight();
			if (offset < 0) offset = 0;
			scrollTarget.scrollTo(0, offset);
		}
	}
}
