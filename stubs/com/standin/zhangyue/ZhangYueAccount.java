/*
 * Stand-in for the ZhangYue account sign-in service, which can't be had: the app asks it for a ZhangYue user
 * (open id and token) and hands them to its own server (4113, login type 4). It answers "cancelled" unless a
 * test's own call has made it sign a user in (signInNext).
 */
package com.standin.zhangyue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ZhangYueAccount {

    public interface LoginListener {
        void onLogin(String openId, String openToken);

        void onCancel();
    }

    private static String nextOpenId;
    private static String nextOpenToken;

    private ZhangYueAccount() {
    }

    /** The next sign-in succeeds as this ZhangYue user (what the user would do on the service's page). */
    public static void signInNext(String openId, String openToken) {
        nextOpenId = openId;
        nextOpenToken = openToken;
    }

    /** Asks the user to sign in: the answer (the user, or cancelled) comes on the main thread. */
    public static void login(Activity activity, final LoginListener listener) {
        final String id = nextOpenId;
        final String token = nextOpenToken;
        nextOpenId = null;
        nextOpenToken = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    listener.onLogin(id, token);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
