/*
 * Parses the add-to-shelf reply: on success it records the book in the local shelf for the
 * account, shows a toast and posts LoginMsgBean(3); network errors show a failure toast.
 */
package com.activity.read;

import com.bean.LoginMsgBean;
import com.db.BookShelfManager;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/** Reply of /book/collection/add: err 14008 means the book is on the cloud shelf; it is kept locally too. */
class AddToShelfCallback extends StringCallback {
	final ReadStoryActivity activity;
	final String account;
	final boolean isFinish;

	AddToShelfCallback(ReadStoryActivity activity, String account, boolean isFinish) {
		this.activity = activity;
		this.account = account;
		this.isFinish = isFinish;
	}

	@Override
	public void onError(okhttp3.Call call, Exception e) {
		e.printStackTrace();
		activity.showToast("加入书架失败");
		if (isFinish)
			activity.finish();
	}

	@Override
	public void onResponse(String response) {
		LogUtil.log("response:" + response);
		try {
			JSONObject json = new JSONObject(response);
			// Needs both result true and err 14008; a body that fails to parse, or a bookIdText
			// that is not an int, shows no toast at all.
			if (json.getBoolean("result") && json.getInt("err") == 14008) {
				BookShelfManager.getInstance().addBook(account, Integer.valueOf(activity.bookIdText).intValue(), activity.bookName,
						activity.bookCover, 1, activity.bookAccount, activity.bookCryptoId, activity.bookCompress, activity.chapterIndex);
				activity.showToast("加入书架成功");
				EventBus.getDefault().post(new LoginMsgBean(3));
			} else {
				activity.showToast("加入书架失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after every reply, so with isFinish set the reader closes even when adding
		// failed.
		if (isFinish)
			activity.finish();
	}
}
