package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent, not the real library: reads back the
 * extras that the stand-in {@link GeofencingApi} puts on the fill-in intent when it sends a
 * geofence's PendingIntent. The extras (tests may build such an intent themselves):
 * <ul>
 * <li>{@link #EXTRA_TRANSITION} "com.google.android.gms.location.extra.TRANSITION", int: the
 * transition, e.g. {@link Geofence#GEOFENCE_TRANSITION_ENTER};</li>
 * <li>{@link #EXTRA_GEOFENCE_IDS} "com.google.android.gms.location.extra.GEOFENCE_IDS", String[]:
 * the request ids of the triggering geofences;</li>
 * <li>{@link #EXTRA_GEOFENCE_LATITUDES}, {@link #EXTRA_GEOFENCE_LONGITUDES} (double[]) and
 * {@link #EXTRA_GEOFENCE_RADII} (float[]), "com.google.android.gms.location.extra.GEOFENCE_LATITUDES"
 * etc.: their circles, index for index with the ids;</li>
 * <li>{@link #EXTRA_LOCATION} "com.google.android.gms.location.extra.LOCATION", Location: the
 * triggering location;</li>
 * <li>{@link #EXTRA_ERROR_CODE} "com.google.android.gms.location.extra.ERROR_CODE", int: present
 * only on an error event.</li>
 * </ul>
 */
public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.extra.GEOFENCE_IDS";
    public static final String EXTRA_GEOFENCE_LATITUDES = "com.google.android.gms.location.extra.GEOFENCE_LATITUDES";
    public static final String EXTRA_GEOFENCE_LONGITUDES = "com.google.android.gms.location.extra.GEOFENCE_LONGITUDES";
    public static final String EXTRA_GEOFENCE_RADII = "com.google.android.gms.location.extra.GEOFENCE_RADII";
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.extra.LOCATION";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int geofenceTransition, List<Geofence> triggeringGeofences,
                            Location triggeringLocation) {
        this.errorCode = errorCode;
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /**
     * Null for a null intent. Missing extras read as no transition (-1), no geofences and no
     * location.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        double[] latitudes = intent.getDoubleArrayExtra(EXTRA_GEOFENCE_LATITUDES);
        double[] longitudes = intent.getDoubleArrayExtra(EXTRA_GEOFENCE_LONGITUDES);
        float[] radii = intent.getFloatArrayExtra(EXTRA_GEOFENCE_RADII);
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new Geofence.Builder()
                        .setRequestId(ids[i])
                        .setCircularRegion(latitudes != null ? latitudes[i] : 0, longitudes != null ? longitudes[i] : 0,
                                radii != null ? radii[i] : 0)
                        .build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences, (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
