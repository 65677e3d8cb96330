package com.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, kept by activity lifecycle callbacks. The screen that last
 * resumed is the current one: socket replies go to it. Also tracks when the app goes to the background.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<Activity>();
    private BaseActivity current;
    private int started;

    public BaseActivity currentActivity() {
        if (current != null && !current.isFinishing()) {
            return current;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity instanceof BaseActivity && !activity.isFinishing()) {
                return (BaseActivity) activity;
            }
        }
        return current;
    }

    public void finishActivity(Class<?> type) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() == type) {
                activity.finish();
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && MyApplication.getInstance().isBackRun) {
            MyApplication.getInstance().isBackRun = false;
            MyApplication.getInstance().foregRunTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseActivity) {
            current = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            MyApplication.getInstance().isBackRun = true;
            MyApplication.getInstance().backRunTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }
}
