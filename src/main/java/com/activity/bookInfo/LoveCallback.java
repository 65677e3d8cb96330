/*
 * Handles the HTTP reply to the like request for the book screen. A true result posts message 1000
 * to the screen's handler; a false one shows the application's error text for the reply's err
 * code.
 */
package com.activity.bookInfo;

import com.app.MyApplication;
import com.zenranex.shucheng.R;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoveCallback extends StringCallback {
    final BookDescActivity activity;

    LoveCallback(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onError(okhttp3.Call call, Exception e) {
        e.printStackTrace();
        // A network failure prints the exception and also tells the user the server could not be
        // reached.
        this.activity.showToast(this.activity.getResources().getString(R.string.toast_sever_unconnect));
    }

    public void onResponse(String response) {
        LogUtil.log("response:" + response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("result")) {
                this.activity.handler.sendEmptyMessage(1000);
            } else {
                this.activity.showToast(MyApplication.getInstance().getErrorMessage(json.getInt("err")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
