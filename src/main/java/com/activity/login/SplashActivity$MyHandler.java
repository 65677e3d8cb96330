package com.activity.login;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The weak reference stops delayed messages from keeping a destroyed splash screen alive.
 */
class SplashActivity$MyHandler extends Handler {
    private final WeakReference<SplashActivity> activityRef;

    public SplashActivity$MyHandler(SplashActivity activity) {
        super();
        this.activityRef = new WeakReference<SplashActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SplashActivity activity = this.activityRef.get();
        if (activity != null) {
            switch (msg.what) {
                // Message 5 arrives 2000 ms after the server-list event for platform packages.
                // Message 6 arrives after 4000 ms for other packages, and message 7 after 2000 ms
                // for some package types.
                case 5: {
                    activity.checkAutoLogin();
                    break;
                }
                case 6: {
                    activity.openActivity(SingleBookActivity.class);
                    activity.finish();
                    break;
                }
                case 7: {
                    activity.platformImage.setVisibility(View.GONE);
                    activity.shoumuImage.setVisibility(View.GONE);
                    activity.rootLayout.setBackgroundResource(2130837815);
                    activity.logoImage.setVisibility(View.GONE);
                    activity.versionText.setVisibility(View.GONE);
                    break;
                }
            }
        }

        return;
    }
}
