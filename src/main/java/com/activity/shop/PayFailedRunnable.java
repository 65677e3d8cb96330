package com.activity.shop;

/** The payment was cancelled (6001); the order has been cancelled. */
class PayFailedRunnable implements Runnable {
	final SelectPayModeActivity activity;
	final PayResult payResult;

	PayFailedRunnable(SelectPayModeActivity activity, PayResult payResult) {
		this.activity = activity;
		this.payResult = payResult;
	}

	@Override
	public void run() {
		activity.showToast("支付取消");
	}
}
