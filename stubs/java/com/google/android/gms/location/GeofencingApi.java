package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' geofencing service, not the real library. It keeps the added
 * geofences with their PendingIntent (a geofence added again under the same request id replaces
 * the old one) and, while it holds any, watches the framework LocationManager of the client's
 * application context (GPS provider, main looper; under Robolectric, simulateLocation on that
 * LocationManager's shadow). When a location lies within a geofence's circle
 * (Location.distanceBetween) it sends the geofence's PendingIntent with a fill-in intent whose
 * extras {@link GeofencingEvent#fromIntent} reads back: transition ENTER, the triggering geofences
 * (all those of one PendingIntent entered by the same fix go in one intent) and the location. A
 * geofence fires once per entry: not again while the locations stay inside, again after one
 * outside. Only geofences with ENTER or DWELL among their transition types fire; no caller sets a
 * loitering delay, so dwelling is reported as the entry. On adding, a geofence the last known
 * location already lies in fires at once when the request's initial trigger has
 * INITIAL_TRIGGER_ENTER and counts as entered silently otherwise. Expired geofences are dropped;
 * so are those whose PendingIntent was cancelled.
 */
public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private static final class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;

        Registered(Geofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    private final List<Registered> registered = new ArrayList<>();
    private final Set<String> insideIds = new HashSet<>();
    private Context context;
    private LocationManager watchedLocationManager;

    private final android.location.LocationListener watcher = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkLocation(location, registered, true);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        // No connection, permission or count check here. The real service needs a connected client
        // and the fine location permission, and it caps an app at 100 geofences.
        useApplicationOf(client);
        long now = SystemClock.elapsedRealtime();
        List<Registered> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            removeWhere(geofence.getRequestId(), null, false);
            long duration = geofence.getExpirationDuration();
            Registered entry = new Registered(geofence, pendingIntent,
                    duration == Geofence.NEVER_EXPIRE ? Long.MAX_VALUE : now + duration);
            registered.add(entry);
            added.add(entry);
        }
        startWatching(FusedLocationProviderApi.getLocationManager(client));

        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            checkLocation(last, added,
                    (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0);
        } else {
            for (Registered entry : added) {
                insideIds.remove(entry.geofence.getRequestId());
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        useApplicationOf(client);
        for (String requestId : geofenceRequestIds) {
            removeWhere(requestId, null, true);
        }
        stopWatchingIfEmpty();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        useApplicationOf(client);
        removeWhere(null, pendingIntent, true);
        stopWatchingIfEmpty();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * Geofences belong to the application instance (the process) that added them: a client of
     * another application instance, as each Robolectric test makes, starts from none.
     */
    private void useApplicationOf(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (application != context) {
            if (watchedLocationManager != null) {
                watchedLocationManager.removeUpdates(watcher);
                watchedLocationManager = null;
            }
            registered.clear();
            insideIds.clear();
            context = application;
        }
    }

    /**
     * Removes the geofences with the given request id, or of the given PendingIntent.
     */
    private void removeWhere(String requestId, PendingIntent pendingIntent, boolean forgetInside) {
        for (Iterator<Registered> it = registered.iterator(); it.hasNext(); ) {
            Registered entry = it.next();
            if ((requestId != null && requestId.equals(entry.geofence.getRequestId()))
                    || (pendingIntent != null && pendingIntent.equals(entry.pendingIntent))) {
                it.remove();
                if (forgetInside) {
                    insideIds.remove(entry.geofence.getRequestId());
                }
            }
        }
    }

    private void startWatching(LocationManager locationManager) {
        if (watchedLocationManager == null) {
            watchedLocationManager = locationManager;
            watchedLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, watcher,
                    Looper.getMainLooper());
        }
    }

    private void stopWatchingIfEmpty() {
        if (registered.isEmpty() && watchedLocationManager != null) {
            watchedLocationManager.removeUpdates(watcher);
            watchedLocationManager = null;
        }
    }

    /**
     * Updates which of the given geofences the location lies in and, when notify is set, sends
     * the PendingIntents of the newly entered ones.
     */
    private void checkLocation(Location location, List<Registered> entries, boolean notify) {
        long now = SystemClock.elapsedRealtime();
        Map<PendingIntent, List<Geofence>> entered = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Registered entry : new ArrayList<>(entries)) {
            Geofence geofence = entry.geofence;
            if (entry.expiresAt <= now) {
                registered.remove(entry);
                insideIds.remove(geofence.getRequestId());
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getLatitude(), geofence.getLongitude(), distance);
            if (distance[0] > geofence.getRadius()) {
                // Leaving never sends an intent here. The real service reports EXIT to geofences
                // whose transition types ask for it.
                insideIds.remove(geofence.getRequestId());
            } else if (insideIds.add(geofence.getRequestId()) && notify && (geofence.getTransitionTypes()
                    & (Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)) != 0) {
                List<Geofence> list = entered.get(entry.pendingIntent);
                if (list == null) {
                    list = new ArrayList<>();
                    entered.put(entry.pendingIntent, list);
                }
                list.add(geofence);
            }
        }
        for (Map.Entry<PendingIntent, List<Geofence>> send : entered.entrySet()) {
            sendTransition(send.getKey(), send.getValue(), location);
        }
        stopWatchingIfEmpty();
    }

    private void sendTransition(PendingIntent pendingIntent, List<Geofence> geofences, Location location) {
        int count = geofences.size();
        String[] ids = new String[count];
        double[] latitudes = new double[count];
        double[] longitudes = new double[count];
        float[] radii = new float[count];
        for (int i = 0; i < count; i++) {
            Geofence geofence = geofences.get(i);
            ids[i] = geofence.getRequestId();
            latitudes[i] = geofence.getLatitude();
            longitudes[i] = geofence.getLongitude();
            radii[i] = geofence.getRadius();
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
        fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LATITUDES, latitudes);
        fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LONGITUDES, longitudes);
        fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_RADII, radii);
        fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled, its geofences are dropped", e);
            removeWhere(null, pendingIntent, true);
        }
    }
}
