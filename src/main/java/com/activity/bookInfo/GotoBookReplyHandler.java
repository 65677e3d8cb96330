/*
 * Bridge handler that the page script calls to open the book's reply screen. It logs the script's
 * data, passes the screen's bookId as book_id, and answers success right after starting the
 * screen.
 */
package com.activity.bookInfo;

import android.os.Bundle;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

class GotoBookReplyHandler implements BridgeHandler {
    final BookDescActivity activity;

    GotoBookReplyHandler(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void handler(String data, CallBackFunction callBackFunction) {
        LogUtil.log(data);
        Bundle bundle = new Bundle();
        bundle.putString("book_id", this.activity.bookId);
        this.activity.openActivity(BookReplyActivity.class, bundle);
        callBackFunction.onCallBack("success");
    }
}
