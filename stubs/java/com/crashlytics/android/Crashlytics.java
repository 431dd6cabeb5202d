/*
 * Stand-in for Crashlytics (com.crashlytics.android), the crash reporter, which is not served
 * here: the kit handed to Fabric.with, and its log calls, which write what they get to the
 * Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * Crashlytics proper skips logcat here.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
