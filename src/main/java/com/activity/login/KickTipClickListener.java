/*
 * Listener bound to KickTipActivity's button.
 */
package com.activity.login;

import android.view.View;

/** "我知道了" on the kick notice: on to the login screen, and the notice closes. */
class KickTipClickListener implements View.OnClickListener {

	final KickTipActivity activity;

	KickTipClickListener(KickTipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openActivity(LoginActivity.class);
		// Finishing takes the notice off the back stack, so back from the login screen does not
		// return to it.
		activity.finish();
	}
}
