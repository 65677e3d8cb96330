/*
 * Watches global layout changes to tell whether the soft keyboard is open. While it is open, the
 * login link and agreement are hidden and the scroll view is moved toward the footer.
 */
package com.activity.register;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class RegisterKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final RegisterActivity activity;
	final RelativeLayout rootLayout;
	final RelativeLayout footerLayout;
	RegisterKeyboardListener(RegisterActivity activity,RelativeLayout rootLayout,RelativeLayout footerLayout){
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.footerLayout = footerLayout;
	}
	
	@Override
	public void onGlobalLayout() {
		// The difference grows when rootLayout is shorter than its root view. For example, 1920
		// minus 1100 gives 820, which passes the 100 threshold, while equal heights give 0.
		int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
		// a large height difference means the soft keyboard is shown
		if (heightDiff > 100) {
			activity.loginLinkView.setVisibility(View.GONE);
			activity.agreementLayout.setVisibility(View.GONE);
			activity.scrollToView(activity.scrollView, footerLayout);
		} else {
			activity.agreementLayout.setVisibility(View.VISIBLE);
			activity.loginLinkView.setVisibility(View.VISIBLE);
		}
	}
}
