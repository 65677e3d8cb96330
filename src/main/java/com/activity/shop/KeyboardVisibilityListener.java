/*
 * Global layout listener, so it runs after every layout pass of the tree. Each pass while the
 * keyboard is up schedules another scroll through the activity.
 */
package com.activity.shop;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/** Scrolls the recharge form up to its button when the soft keyboard shows. */
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BuyCoinActivity activity;
	final LinearLayout rootLayout;
	final LinearLayout footerLayout;

	KeyboardVisibilityListener(BuyCoinActivity activity, LinearLayout rootLayout, LinearLayout footerLayout) {
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.footerLayout = footerLayout;
	}

	@Override
	public void onGlobalLayout() {
		// a large height difference means the soft keyboard is shown
		int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
		// The threshold is 100 pixels. For example, a 1920-high root with a 1100-high layout gives
		// 820, which schedules the scroll.
		if (heightDiff > 100) {
			activity.scheduleScroll(activity.scrollView, footerLayout);
		}
	}
}
