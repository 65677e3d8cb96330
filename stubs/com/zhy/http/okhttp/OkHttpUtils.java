/*
 * Stand-in for com.zhy:okhttputils (no registry serves it): the members the app calls, written from its
 * callers, doing the requests with the real okhttp3 and handing the results to the callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient client() {
        return client;
    }

    public static void onMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
