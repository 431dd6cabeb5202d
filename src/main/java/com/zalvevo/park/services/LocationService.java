/*
 * Delivers device locations to the app as package-local broadcasts, taken either from fused
 * location updates or from a simulator. onCreate builds the Play services client and registers the
 * simulator receiver, and each start command connects the client. onConnected first broadcasts the
 * last known location, if there is one, and then subscribes to periodic updates. Simulator
 * messages toggle a flag that decides whether simulated fixes are forwarded, and they also turn
 * real updates off or back on. The client, the receiver and the flag are shared by these
 * callbacks.
 */
package com.zalvevo.park.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "LocationService";

    private GoogleApiClient mGoogleAPIClient;
    /* Indicates if Simulation mode is enabled */
    private boolean mSimulationLocationEnabled = false;
    /**
     * Created in onCreate before it is registered, and unregistered in onDestroy. Registration and
     * unregistration must stay paired, because unregistering a receiver that was never registered
     * throws.
     */
    private BroadcastReceiver mSimulatorSocketListener;

    @Override
    public void onCreate() {
        super.onCreate();

        mGoogleAPIClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        initializeSimulationSocketListener();
        subscribeToSimulationSocketMessages();
    }

    /**
     * Updates are removed and the client disconnected before the service goes away, so the listener
     * does not outlive it.
     */
    @Override
    public void onDestroy() {
        /* Stop updates when the service is destroyed */
        unsubscribeFromLocationUpdates();
        unsubscribeFromSimulationSocketMessages();
        if (mGoogleAPIClient != null) {
            mGoogleAPIClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        if (mGoogleAPIClient != null) {
            // This runs on every start command. The client ignores connect while it is already
            // connected or connecting, so repeated starts do not stack connections.
            mGoogleAPIClient.connect();
        } else {
            Log.e(TAG, "mGoogleAPIClient is null, cannot connect to API.");
        }

        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public boolean stopService(Intent name) {
        /* Stop receiving updates */
        unsubscribeFromLocationUpdates();
        return super.stopService(name);
    }

    @Override
    public void onConnected(Bundle bundle) {
        /* Try to obtain a basic location */
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleAPIClient);

        /* Broadcast that update to anyone listening */
        if (location != null) {
            broadcastLocationUpdate(location);
        }

        /* Wait for location updates */
        subscribeToLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        /* Attempt to reconnect */
        mGoogleAPIClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        /* Broadcast an update to listeners */
        broadcastLocationUpdate(location);
    }

    public void subscribeToLocationUpdates() {
        // Needs a connected client. It uses the five-second, high-accuracy request with this
        // service as the listener, so new fixes arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleAPIClient, getOptimalLocationRequest(), this);
    }

    public void unsubscribeFromLocationUpdates() {
        // Removing updates needs a connected client, so this does nothing when the client is
        // missing or not connected.
        if (mGoogleAPIClient != null) {
            if (mGoogleAPIClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleAPIClient, this);
            }
        }
    }

    protected void broadcastLocationUpdate(Location location) {
        // Listeners read the fix from the location extra, and setPackage limits delivery to this
        // app's own receivers.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("LOCATION_SERVICE_UPDATE_EVENT");
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("location", location);
        sendBroadcast(broadcastIntent);
    }

    protected LocationRequest getOptimalLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // The 5000 ms interval asks for a fix about every five seconds, at high accuracy.
        locationRequest.setInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    protected LocationRequest getLowImpactLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // An interval of 30 minutes is 1,800,000 ms between requested fixes. Fixes may still be
        // delivered as often as every 60,000 ms when they are available.
        locationRequest.setInterval(TimeUnit.MINUTES.toMillis(30));
        locationRequest.setFastestInterval(TimeUnit.MINUTES.toMillis(1));
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        return locationRequest;
    }

    private void initializeSimulationSocketListener() {
        mSimulatorSocketListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every message must carry EventType. A missing extra gives a null string, and
                // switching on null throws.
                String eventType = intent.getStringExtra("EventType");
                Location location;

                switch (eventType) {
                    case "SIM_LOCATION_UPDATE":

                        // Simulated fixes are dropped unless an earlier message turned simulation
                        // mode on.
                        if (mSimulationLocationEnabled) {
                            /* Send Location update */
                            location = intent.getParcelableExtra("Location");
                            broadcastLocationUpdate(location);
                        }
                        break;
                    case "ENABLE_SIMULATION_MODE":
                        /* Stop real updates and allow simulated locations to be broadcast */
                        unsubscribeFromLocationUpdates();
                        // Real updates are removed before the flag is set, so simulated fixes are
                        // not mixed with subscribed real fixes.
                        mSimulationLocationEnabled = true;
                        break;
                    case "DISABLE_SIMULATION_MODE":
                        /* Resume real location updates */
                        subscribeToLocationUpdates();
                        mSimulationLocationEnabled = false;
                        break;
                    default:
                        Log.e(TAG, "Unknown EventType caught by SignupFragment: " + eventType);
                        break;
                }
            }
        };
    }

    private void subscribeToSimulationSocketMessages() {
        /* Register an IntentFilter */
        IntentFilter simIntentFilter = new IntentFilter("SIMULATOR_SERVICE_MESSAGE");
        // Registered once per service instance, from onCreate.
        registerReceiver(mSimulatorSocketListener, simIntentFilter);
    }

    private void unsubscribeFromSimulationSocketMessages() {
        unregisterReceiver(mSimulatorSocketListener);
    }

}
