/*
 * Callback whose reply is only logged and whose failure is only printed, so neither outcome
 * changes the reader's state or shows the user anything.
 */
package com.activity.read;

import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

/** Reply of /book/collection/add for a book already on the shelf (it refreshes its reading time): only logged. */
class FetchCollectionCallback extends StringCallback {
	final ReadStoryActivity activity;

	FetchCollectionCallback(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(okhttp3.Call call, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onResponse(String response) {
		LogUtil.log("collection:" + response);
	}
}
