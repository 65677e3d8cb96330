/*
 * Runnable that shows the 支付结果确认中 toast through the activity's showToast when run.
 */
package com.activity.shop;

/** Alipay is still processing the payment (8000). */
class PayConfirmingRunnable implements Runnable {
	final SelectPayModeActivity activity;

	PayConfirmingRunnable(SelectPayModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showToast("支付结果确认中");
	}
}
