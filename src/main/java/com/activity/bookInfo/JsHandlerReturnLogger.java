package com.activity.bookInfo;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

class JsHandlerReturnLogger implements CallBackFunction {
    final BookDescActivity$MyHandler handler;

    JsHandlerReturnLogger(BookDescActivity$MyHandler myHandler) {
        this.handler = myHandler;
    }

    public void onCallBack(String str) {
        LogUtil.log("js return data:" + str);
    }
}
