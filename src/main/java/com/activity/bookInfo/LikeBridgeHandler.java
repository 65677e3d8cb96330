/*
 * JavaScript bridge handler for the like action. It reports a btn_like analytics event for
 * logged-in users, then parses the page's JSON and asks the activity to send the like request.
 */
package com.activity.bookInfo;

import com.analytics.LogReport;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;
import com.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

class LikeBridgeHandler implements BridgeHandler {
    final BookDescActivity activity;

    LikeBridgeHandler(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void handler(String data, CallBackFunction callBackFunction) {
        LogUtil.log(data);
        try {
            if (Util.isLoggedIn()) {
                LogReport.getInstance().reportEvent("action", null, "btn_like", -1);
            }
            // If the data is not valid JSON or lacks bookid, requestLove is skipped and no
            // callback reaches the page.
            JSONObject json = new JSONObject(data);
            String bid = json.getString("bookid");
            activity.requestLove();
            callBackFunction.onCallBack("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
