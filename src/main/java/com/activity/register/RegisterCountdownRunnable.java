/*
 * Runs the resend countdown on RegisterActivity. Each run lowers countdownSeconds by one and
 * reposts itself one second later. At zero it resets the counter to 60, removes itself from the
 * handler and sets canSendCode to allow sending again.
 */
package com.activity.register;

import android.text.Html;

class RegisterCountdownRunnable implements Runnable{
	final RegisterActivity activity;
	RegisterCountdownRunnable(RegisterActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		if (activity.countdownSeconds > 0) {
			activity.countdownSeconds--;
			activity.sendCodeView.setText(Html.fromHtml("重发验证码（" + activity.countdownSeconds + "s）"));
			activity.handler.postDelayed(this, 1000);
		} else {
			activity.countdownSeconds = 60;
			activity.sendCodeView.setText(Html.fromHtml("重发验证码"));
			activity.handler.removeCallbacks(this);
			activity.canSendCode = true;
		}
	}
}
