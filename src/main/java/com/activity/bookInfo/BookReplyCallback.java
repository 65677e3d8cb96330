/*
 * Handles the server's answer to a posted book reply. A true result with code 14002 shows a toast,
 * posts LoginMsgBean(5) on the default EventBus and closes the reply screen. Code 14026 and other
 * codes only show a toast. A false result does nothing, while a network error or unparsable JSON
 * logs and shows a toast.
 */
package com.activity.bookInfo;

import com.bean.LoginMsgBean;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class BookReplyCallback extends StringCallback {
    final BookReplyActivity activity;

    BookReplyCallback(BookReplyActivity bookReplyActivity) {
        this.activity = bookReplyActivity;
    }

    public void onError(okhttp3.Call call, Exception e) {
        e.printStackTrace();
        this.activity.showToast("");
    }

    public void onResponse(String response) {
        LogUtil.log("response:" + response);
        try {
            JSONObject json = new JSONObject(response);
            boolean result = json.getBoolean("result");
            int errCode = json.getInt("err");
            if (result) {
                // Only this code closes the activity; every other outcome leaves the user's text
                // in place.
                if (errCode == 14002) {
                    this.activity.showToast("");
                    EventBus.getDefault().post(new LoginMsgBean(5));
                    this.activity.finish();
                } else if (errCode == 14026) {
                    this.activity.showToast("");
                } else {
                    this.activity.showToast("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.showToast("");
        }
    }
}
