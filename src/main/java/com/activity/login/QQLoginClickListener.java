/*
 * Forwards a click to LoginActivity.loginWithQQ, which does the sign-in; the clicked view is
 * ignored.
 */
package com.activity.login;

import android.view.View;

class QQLoginClickListener implements View.OnClickListener {

	final LoginActivity activity;

	QQLoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loginWithQQ();
	}
}
