/*
 * Runnable to run off the main thread, because it waits on Alipay.
 */
package com.activity.shop;

import com.alipay.sdk.app.PayTask;
import com.bean.LoginMsgBean;

import de.greenrobot.event.EventBus;

/** Hands the order to Alipay on a worker thread and posts its answer as LoginMsgBean 10001. */
class PayRequestRunnable implements Runnable {
	final SelectPayModeActivity activity;
	final String payInfo;

	PayRequestRunnable(SelectPayModeActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask payTask = new PayTask(activity);
		// PayTask.pay blocks until Alipay returns its raw result string. The string is posted
		// unparsed, for the LoginMsgBean subscriber to split.
		String result = payTask.pay(payInfo, true);
		EventBus.getDefault().post(new LoginMsgBean(10001, result));
	}
}
