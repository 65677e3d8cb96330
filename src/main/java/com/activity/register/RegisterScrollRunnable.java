/*
 * Scrolls a target view to the bottom of a content view. Nothing is done when either view is null.
 */
package com.activity.register;

import android.view.View;

class RegisterScrollRunnable implements Runnable{
	final RegisterActivity activity;
	final View scrollTarget;
	final View contentView;
	
	RegisterScrollRunnable(RegisterActivity activity,View scrollTarget,View contentView){
		this.activity = activity;
		this.scrollTarget = scrollTarget;
		this.contentView = contentView;
	}
	
	@Override
	public void run() {
		if (scrollTarget != null && contentView != null) {
			// The offset is the content height minus the target's visible height. For example, 900
			// minus 600 scrolls to 300, and shorter content clamps to 0.
			int offset = contentView.getMeasuredHeight() - scrollTarget.getHeight();

			if (offset < 0) offset = 0;
			scrollTarget.scrollTo(0, offset);
		}
	}
}
