/*
 * Runnable that shows 支付失败 followed by the Alipay memo with no separator. PayResult's memo stays
 * at its default when the answer has none.
 */
package com.activity.shop;

/** Alipay reported an error. */
class PayErrorRunnable implements Runnable {
	final SelectPayModeActivity activity;
	final PayResult payResult;

	PayErrorRunnable(SelectPayModeActivity activity, PayResult payResult) {
		this.activity = activity;
		this.payResult = payResult;
	}

	@Override
	public void run() {
		activity.showToast("支付失败" + payResult.getMemo());
	}
}
