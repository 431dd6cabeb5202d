/*
 * Stand-in for the Answers analytics kit (com.crashlytics.android.answers), which is not served
 * here: custom events are written to the Android log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom: " + event);
    }
}
