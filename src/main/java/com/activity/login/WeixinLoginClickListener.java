/*
 * Forwards a click to LoginActivity.loginWithWeixin, which does the sign-in; the clicked view is
 * ignored.
 */
package com.activity.login;

import android.view.View;

class WeixinLoginClickListener implements View.OnClickListener {

	final LoginActivity activity;

	WeixinLoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loginWithWeixin();
	}
}
