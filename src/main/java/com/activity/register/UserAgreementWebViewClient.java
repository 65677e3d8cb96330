/*
 * Makes the WebView load every requested URL itself and report the navigation as handled, so links
 * stay inside the agreement screen.
 */
package com.activity.register;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UserAgreementWebViewClient extends WebViewClient {
	final UserAgreementActivity activity;
	UserAgreementWebViewClient(UserAgreementActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
