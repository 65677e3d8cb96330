/*
 * Sets the offset to the content's measured height minus the scroll view's height, so content 1000
 * high in a 700 view scrolls to 300.
 */
package com.activity.login;

import android.view.View;

/** Scrolls the login form to its bottom, so the fields stay above the soft keyboard. */
class ScrollToFocusRunnable implements Runnable {

	final LoginActivity activity;
	final View scrollTarget;
	final View contentView;

	ScrollToFocusRunnable(LoginActivity activity, View scrollTarget, View contentView) {
		this.activity = activity;
		this.scrollTarget = scrollTarget;
		this.contentView = contentView;
	}

	@Override
	public void run() {
		if (scrollTarget != null && contentView != null) {
			int offset = contentView.getMeasuredHeight() - scrollTarget.getHeight();
			// Content no taller than the view yields 0, never a negative scroll.
			if (offset < 0) offset = 0;
			scrollTarget.scrollTo(0, offset);
		}
	}
}
