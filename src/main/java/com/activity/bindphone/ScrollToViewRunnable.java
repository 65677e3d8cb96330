/*
 * Scrolls scrollTarget so the bottom of contentView comes into view: content 1200 high in an 800
 * view scrolls to 400. If either view is null, nothing happens.
 */
package com.activity.bindphone;

import android.view.View;

class ScrollToViewRunnable implements Runnable {

	final BindPhoneActivity activity;
	final View scrollTarget;
	final View contentView;

	ScrollToViewRunnable(BindPhoneActivity activity, View scrollTarget, View contentView) {
		this.activity = activity;
		this.scrollTarget = scrollTarget;
		this.contentView = contentView;
	}

	@Override
	public void run() {
		if (scrollTarget != null && contentView != null) {
			int offset = contentView.getMeasuredHeight() - scrollTarget.getHeight();
			// Shorter content would give a negative offset; 0 keeps the view at its top.
			if (offset < 0) offset = 0;
			scrollTarget.scrollTo(0, offset);
		}
	}
}
