package com.activity.bindphone;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Runs on every layout pass. While the keyboard is up it can schedule a scroll to the button area
 * again and again.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	
	final BindPhoneActivity activity;
	final RelativeLayout layout;
	final RelativeLayout layout1;
	
	KeyboardLayoutListener(BindPhoneActivity actiity,RelativeLayout layout,RelativeLayout layout1){
		activity = actiity;
		this.layout = layout;
		this.layout1 = layout1;
	}

	@Override
	public void onGlobalLayout() {
		// a large height difference means the soft keyboard is showing
		if (layout.getRootView().getHeight() - layout.getHeight() > 100) {
			activity.scrollToView(activity.scrollView, layout1);
		}
		
	}

}
