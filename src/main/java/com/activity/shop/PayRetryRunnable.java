/*
 * Runnable that shows the 订单查询失败 toast, pointing to the recharge records, when run.
 */
package com.activity.shop;

/** The order check failed. */
class PayRetryRunnable implements Runnable {
	final SelectPayModeActivity activity;

	PayRetryRunnable(SelectPayModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showToast("订单查询失败，请稍后在充值记录中查看");
	}
}
