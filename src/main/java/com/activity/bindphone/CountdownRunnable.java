/*
 * Ticks the resend cooldown once per second on the activity's handler, updating the label and
 * re-enabling resend when it reaches zero.
 */
package com.activity.bindphone;

import android.text.Html;

class CountdownRunnable implements Runnable {
	
final BindPhoneActivity activity;
	
	CountdownRunnable(BindPhoneActivity activity){
	    this.activity = activity;
	}

	@Override
	public void run() {
		// Starting from 3, the label shows 2 at once, then 1 and 0 a second apart. The next run
		// resets the count to 60.
		if (activity.countdown > 0) {
			--activity.countdown;
			activity.resendView.setText(Html.fromHtml("重发验证码（" + activity.countdown + "s）"));
			activity.handler.postDelayed(this, 1000L);
		} else {
			activity.countdown = 60;
			activity.resendView.setText(Html.fromHtml("重发验证码"));
			activity.handler.removeCallbacks(this);
			activity.canResend = true;
		}
	}

}
