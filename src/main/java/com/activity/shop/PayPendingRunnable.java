/*
 * Runnable that shows the 充值处理中 toast, pointing the user to the recharge records, when run.
 */
package com.activity.shop;

/** The server has the order but not yet its payment. */
class PayPendingRunnable implements Runnable {
	final SelectPayModeActivity activity;

	PayPendingRunnable(SelectPayModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showToast("充值处理中，请稍后在充值记录中查看");
	}
}
