/*
 * Runs on the main looper, so every case can touch views whatever thread sent the message; each
 * what code forwards to one activity method or shows a fixed toast.
 */
package com.activity.read;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The reader's messages: show the story's items, sync the record, flower overlay, Xiaomi login and pay results. */
public class MyHandler extends Handler {
	final ReadStoryActivity activity;

	MyHandler(ReadStoryActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after finish are dropped, so no view work runs on a closing screen.
		if (activity.isFinishing())
			return;
		switch (msg.what) {
		case 1000:
			activity.appendBookItems();
			break;
		case 1002:
			activity.restartItemList();
			break;
		case 1003:
			// 1003 carries the toast text in obj, then closes the reader.
			activity.showToast((String) msg.obj);
			activity.finish();
			break;
		case 1004:
			activity.showPreviousItems();
			break;
		case 1101:
			activity.loadReadRecord();
			break;
		case 1102:
			activity.restartBookData();
			break;
		case 10002:
			activity.rootFrame.removeView(activity.overlayLayout);
			break;
		case 80001:
			activity.showToast("登录失败");
			break;
		case 80002:
			// 80002 only sets isBought to 1; nothing is redrawn here.
			activity.isBought = 1;
			activity.showToast("购买成功");
			break;
		case 80003:
			activity.showToast("取消购买");
			break;
		case 80004:
			activity.showToast("购买失败");
			break;
		case 80005:
			activity.showToast("正在购买");
			break;
		default:
			break;
		}
	}
}
