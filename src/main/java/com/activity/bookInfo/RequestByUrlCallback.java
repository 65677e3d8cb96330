/*
 * Callback for an HTTP request from the book screen whose result is not used: the reply is only
 * logged and an error only printed, so the screen never changes.
 */
package com.activity.bookInfo;

import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

class RequestByUrlCallback extends StringCallback {
    final BookDescActivity activity;

    RequestByUrlCallback(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onError(okhttp3.Call call, Exception e) {
        e.printStackTrace();
    }

    public void onResponse(String response) {
        LogUtil.log("response:" + response);
    }
}
