/*
 * Writes debug messages under one fixed tag.
 */
package com.utils;

import android.util.Log;

/** The app's log. */
public class LogUtil {
    private static final String TAG = "shucheng";

    public static void log(String message) {
        // String.valueOf logs a null message as "null".
        Log.d(TAG, String.valueOf(message));
    }
}
