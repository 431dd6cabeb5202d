package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result, not the real library: anything that comes back from
 * a service call carries a Status.
 */
public interface Result {

    Status getStatus();
}
