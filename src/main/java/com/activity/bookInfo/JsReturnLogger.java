/*
 * Bridge callback that logs whatever the JavaScript side returns. It keeps the BookDescActivity
 * reference without using it.
 */
package com.activity.bookInfo;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

class JsReturnLogger implements CallBackFunction {
    final BookDescActivity activity;

    JsReturnLogger(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onCallBack(String data) {
        LogUtil.log("js return data:" + data);
    }
}
