package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener, not the real library: receives
 * the fixes requested through {@link FusedLocationProviderApi#requestLocationUpdates}.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
