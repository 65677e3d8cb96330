/*
 * Handler bound to the looper of the thread that creates it. It reaches the pay screen only
 * through a weak reference.
 */
package com.activity.shop;

import android.os.Handler;

import java.lang.ref.WeakReference;

/** Runs the pay screen's delayed result steps on the main thread. */
public class PayDelayHandler extends Handler {
	/**
	 * A weak reference lets a queued message exist without keeping a finished activity from being
	 * collected. get() may then return null.
	 */
	private final WeakReference<SelectPayModeActivity> activityRef;

	public PayDelayHandler(SelectPayModeActivity activity) {
		activityRef = new WeakReference<>(activity);
	}
}
