package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider, not the real library: it hands on
 * to the framework LocationManager of the application context of the client (so under Robolectric
 * the fixes come from that LocationManager's shadow, e.g. simulateLocation on the GPS provider).
 * getLastLocation gives the newest last known fix of the GPS and network providers (the more
 * accurate one when equally new); requestLocationUpdates registers, on the provider the request's
 * priority picks, a framework listener that forwards every fix to the given LocationListener on
 * the calling thread's looper (the main looper if it has none); a second request for the same
 * listener replaces the first; removeLocationUpdates unregisters it.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        // The client need not be connected here. The real API throws IllegalStateException when it
        // is not.
        LocationManager locationManager = getLocationManager(client);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
                best = location;
            }
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager locationManager = getLocationManager(client);
        android.location.LocationListener previous = forwarders.remove(listener);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }

        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        forwarders.put(listener, forwarder);

        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // Besides the priority, only the fastest interval is read. The real provider also honours
        // the request's interval and its other settings.
        locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder, looper);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
