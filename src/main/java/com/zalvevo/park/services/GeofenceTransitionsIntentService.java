package com.zalvevo.park.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Receives the geofence transitions of the voice-on favourite clusters (the PendingIntent built in
 * ZalveVoMapFragment.getGeofenceTransitionPendingIntent) and, for each cluster entered or dwelt in,
 * starts TTSService with the cluster id, the device location and the cluster maps and spot types
 * that the map screen put on the intent.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = "GeofenceTransitions";

    /**
     * Extras that ZalveVoMapFragment puts on the intent and TTSService reads, passed on as they are.
     */
    private static final String[] CLUSTER_MAP_EXTRAS = {
            "clusterinfo", "valetSuggestionSpotCount", "rows", "clusterTitle", "centerPoint"};

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            Log.e(TAG, "Geofencing event missing or in error");
            return;
        }

        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER
                && transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            Log.i(TAG, "Ignoring geofence transition " + transition);
            return;
        }

        List<Geofence> geofences = event.getTriggeringGeofences();
        if (geofences == null) {
            return;
        }
        Location location = event.getTriggeringLocation();

        for (Geofence geofence : geofences) {
            Intent ttsIntent = new Intent(this, TTSService.class);
            ttsIntent.putExtra("id", geofence.getRequestId());
            if (location != null) {
                ttsIntent.putExtra("lat", location.getLatitude());
                ttsIntent.putExtra("long", location.getLongitude());
            }
            if (intent.hasExtra("types")) {
                ttsIntent.putStringArrayListExtra("types", intent.getStringArrayListExtra("types"));
            }
            for (String name : CLUSTER_MAP_EXTRAS) {
                if (intent.hasExtra(name)) {
                    ttsIntent.putExtra(name, intent.getSerializableExtra(name));
                }
            }
            Log.i(TAG, "Geofence transition " + transition + " for " + geofence.getRequestId());
            startService(ttsIntent);
        }
    }
}
