/*
 * Lifecycle callbacks that keep every created activity in creation order, remember the last
 * resumed BaseActivity, and count started activities. currentActivity prefers the remembered
 * screen and otherwise searches the list from newest to oldest. finishActivity and finishAll loop
 * over copies of the list. The started count drives isInBackground.
 */
package com.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, kept by activity lifecycle callbacks. The screen that last
 * resumed is the current one: socket replies whose sender is gone, or
 * that no screen asked for, go to it. Also tells whether the app is in the background.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<Activity>();
    private BaseActivity current;
    /**
     * Counts onActivityStarted minus onActivityStopped over all activities, BaseActivity or not.
     */
    private int started;

    /**
     * Returns the remembered screen if it is not finishing. Failing that, it returns the newest
     * non-finishing BaseActivity in the list. Otherwise it returns the remembered screen anyway,
     * which may be finishing or null.
     */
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
        // Loops over a copy so the list can change while activities finish, without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Matches the exact class only; subclasses of type are left running.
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
        started++;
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
        started--;
    }

    /** No screen of the app is visible (the screens that time background runs keep isBackRun themselves). */
    public boolean isInBackground() {
        return started == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Clears current so that currentActivity never hands back a destroyed screen it
        // remembered.
        if (current == activity) {
            current = null;
        }
    }
}
