/*
 * Runnable for the pay screen that shows the 支付取消 toast through the activity's showToast when run.
 */
package com.activity.shop;

/** The payment was cancelled (6001); the order has been cancelled. */
class PayCancelledRunnable implements Runnable {
	final SelectPayModeActivity activity;
	final PayResult payResult;

	PayCancelledRunnable(SelectPayModeActivity activity, PayResult payResult) {
		this.activity = activity;
		this.payResult = payResult;
	}

	@Override
	public void run() {
		activity.showToast("支付取消");
	}
}
