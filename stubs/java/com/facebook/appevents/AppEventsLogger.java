/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): there is no analytics
 * server, so activating the app only writes it to the Android log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }
}
