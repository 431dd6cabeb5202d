package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices, not the real library: the location Api a
 * GoogleApiClient is built with, and the two location services, which hand on to the framework
 * LocationManager (see {@link FusedLocationProviderApi} and {@link GeofencingApi}).
 */
public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
