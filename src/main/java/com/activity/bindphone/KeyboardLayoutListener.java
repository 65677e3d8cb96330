/*
 * On every global layout pass of the form, asks for a delayed scroll to the button area when the
 * soft keyboard looks open.
 */
package com.activity.bindphone;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	
	final BindPhoneActivity activity;
	final RelativeLayout rootLayout;
	final RelativeLayout buttonLayout;
	
	KeyboardLayoutListener(BindPhoneActivity activity,RelativeLayout rootLayout,RelativeLayout buttonLayout){
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.buttonLayout = buttonLayout;
	}

	@Override
	public void onGlobalLayout() {
		// a large height difference means the soft keyboard is showing
		if (rootLayout.getRootView().getHeight() - rootLayout.getHeight() > 100) {
			// For example, a 1920 px root view over a 1100 px layout gives 820, which passes the
			// 100 px threshold.
			activity.scrollToView(activity.scrollView, buttonLayout);
		}
		
	}

}
