/*
 * Watches every global layout pass on the login screen. When the soft keyboard looks open, it
 * hides the tip area and asks LoginActivity to scroll the content layout into view.
 */
package com.activity.login;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class LoginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final LoginActivity loginActivity;
	final RelativeLayout rootLayout;
	final RelativeLayout contentLayout;
	
	LoginLayoutListener(LoginActivity loginActivity, RelativeLayout rootLayout, RelativeLayout contentLayout)
	{
		this.loginActivity=loginActivity;
		this.rootLayout=rootLayout;
		this.contentLayout=contentLayout;
	}

    public void onGlobalLayout() 
    {
        // a large gap between the root view and the layout means the soft keyboard is shown
        int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        // Only gaps over 100 pixels count. For example, a 1920-pixel root over a 1100-pixel layout
        // gives 820, which triggers. The listener runs on each layout pass, so
        // adjustScrollPosition can be called repeatedly while the gap stays large.
        if (heightDiff > 100)
        {
        	loginActivity.tipLayout.setVisibility(View.GONE);
        	loginActivity.adjustScrollPosition(loginActivity.scrollView, contentLayout);
        }
    }
}
