package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services' ResultCallback, not the real library: receives the result of
 * a {@link PendingResult} on the main thread.
 */
public interface ResultCallback<R extends Result> {

    void onResult(@NonNull R result);
}
