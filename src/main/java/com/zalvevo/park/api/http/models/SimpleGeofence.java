package com.zalvevo.park.api.http.models;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence around a favourite cluster, identified by the cluster id, before it is
 * turned into a Play services Geofence.
 */
public class SimpleGeofence {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    /**
     * @param radius             in metres
     * @param expirationDuration in milliseconds, or Geofence.NEVER_EXPIRE
     * @param transitionType     Geofence.GEOFENCE_TRANSITION_* flags
     */
    public SimpleGeofence(String id, double latitude, double longitude, float radius,
                          long expirationDuration, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionType)
                .build();
    }
}
