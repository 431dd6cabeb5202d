/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook), which is not served here: a plain
 * sign-in stand-in that only remembers the application context it was initialised with.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Log.i(TAG, "sdkInitialize for " + sApplicationContext.getPackageName());
    }
}
