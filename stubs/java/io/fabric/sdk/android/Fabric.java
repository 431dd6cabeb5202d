/*
 * Stand-in for Fabric (io.fabric.sdk.android), which starts the crash-reporting kits and is not
 * served here: it writes the kits it is given to the Android log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i(TAG, "with " + Arrays.toString(kits) + " for " + context.getPackageName());
    }
}
