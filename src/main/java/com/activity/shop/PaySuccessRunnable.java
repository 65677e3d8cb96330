/*
 * Runnable that only calls the activity's showPaySuccessAnimation. Posting it to a handler runs
 * that call on the handler's thread.
 */
package com.activity.shop;

/** The order was paid and credited: shows the success effect. */
class PaySuccessRunnable implements Runnable {
	final SelectPayModeActivity activity;

	PaySuccessRunnable(SelectPayModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showPaySuccessAnimation();
	}
}
