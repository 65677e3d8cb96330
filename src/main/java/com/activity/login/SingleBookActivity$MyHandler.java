package com.activity.login;

import android.os.Handler;
import android.os.Message;

import com.common.ZhangYueConstant;

import java.lang.ref.WeakReference;

/**
 * The weak reference keeps queued messages from holding a finished activity. Messages that arrive
 * after it is collected are dropped.
 */
public class SingleBookActivity$MyHandler extends Handler {
    private final WeakReference<SingleBookActivity> activityRef;

    public SingleBookActivity$MyHandler(SingleBookActivity activity) {
        super();
        this.activityRef = new WeakReference<SingleBookActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SingleBookActivity activity = this.activityRef.get();
        if (activity != null) {
            switch (msg.what) {
                // Shows the loading prompt, then sends a third-party auth request with login type
                // 4 and the open id and token held in memory.
                case 1000: {
                    activity.loadingDialog.show("加载中...");
                    activity.sendAuthRequest(((byte) 4), ZhangYueConstant.openId, ZhangYueConstant.openToken);
                    break;
                }
                case 1001: {
                    activity.showToast("登录失败");
                    break;
                }
            }
        }

        return;
    }
}
