package com.activity.shop;

/** Alipay is still processing the payment (8000). */
class PayCancelledRunnable implements Runnable {
	final SelectPayModeActivity activity;

	PayCancelledRunnable(SelectPayModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showToast("支付结果确认中");
	}
}
