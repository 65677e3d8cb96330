/*
 * JavaScript bridge handler for the tips action. It answers the page with "success" whatever the
 * data holds. A logged-in user then gets the send-flower popup and a btn_tips analytics event, and
 * a logged-out user is sent to registration.
 */
package com.activity.bookInfo;

import com.activity.register.RegisterActivity;
import com.analytics.LogReport;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;
import com.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

class TipsBridgeHandler implements BridgeHandler {
    final BookDescActivity activity;

    TipsBridgeHandler(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void handler(String data, CallBackFunction callBackFunction) {
        LogUtil.log(data);
        try {
            // A JSON error here is only logged, and the rest of the handler runs anyway.
            String bid = new JSONObject(data).getString("bookid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackFunction.onCallBack("success");
        if (Util.isLoggedIn()) {
            // The flower popup is not opened while the share popup is showing, but the analytics
            // event is still reported.
            if (this.activity.sharePopup == null || !this.activity.sharePopup.isShowing()) {
                this.activity.showSendFlowerPopup();
            }
            LogReport.getInstance().reportEvent("action", null, "btn_tips", -1);
            return;
        }
        activity.openActivity(RegisterActivity.class);
    }
}
