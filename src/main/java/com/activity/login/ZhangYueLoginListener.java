/*
 * Sign-in listener for SingleBookActivity that passes the result to the screen's handler instead
 * of acting here.
 */
package com.activity.login;

import com.common.ZhangYueConstant;
import com.standin.zhangyue.ZhangYueAccount;

/** The ZhangYue sign-in's answer: the user's open id and token go to the server (message 1000), a cancel fails (1001). */
class ZhangYueLoginListener implements ZhangYueAccount.LoginListener {
    final SingleBookActivity activity;

    ZhangYueLoginListener(SingleBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin(String openId, String openToken) {
        // The id and token go into the shared static holder before message 1000 is sent, so the
        // handler already finds them.
        ZhangYueConstant.openId = openId;
        ZhangYueConstant.openToken = openToken;
        activity.handler.sendEmptyMessage(1000);
    }

    @Override
    public void onCancel() {
        activity.handler.sendEmptyMessage(1001);
    }
}
