/*
 * Reads the JSON book detail reply and, when result is true, stores desc.sharetext in the screen's
 * shareText. A false result, a network error, or a reply missing result or desc leaves shareText
 * as it was, and the error is only printed.
 */
package com.activity.bookInfo;

import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BookDetailCallback extends StringCallback {
    final BookDescActivity activity;

    BookDetailCallback(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onError(okhttp3.Call call, Exception e) {
        e.printStackTrace();
    }

    public void onResponse(String response) {
        LogUtil.log("response:" + response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("result")) {
                this.activity.shareText = json.getJSONObject("desc").optString("sharetext");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
