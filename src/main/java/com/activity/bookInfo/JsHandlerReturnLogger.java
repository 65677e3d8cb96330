/*
 * Bridge callback that writes the data returned by the JavaScript side to the log. It does not use
 * the stored BookDescHandler reference.
 */
package com.activity.bookInfo;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

class JsHandlerReturnLogger implements CallBackFunction {
    final BookDescHandler handler;

    JsHandlerReturnLogger(BookDescHandler handler) {
        this.handler = handler;
    }

    public void onCallBack(String data) {
        LogUtil.log("js return data:" + data);
    }
}
