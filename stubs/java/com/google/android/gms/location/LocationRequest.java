package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest, not the real library: what a caller asks of
 * the fused location stand-in. The priority picks the framework provider (high accuracy: GPS,
 * otherwise the network provider); the fastest interval, when set, is the least time between two
 * handed-on fixes. The interval itself is a power hint the stand-in keeps but does not apply.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;
    private long fastestInterval;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * A negative interval is kept here, unlike Play services, which throws.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
