package com.zalvevo.park.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the map's camera (target, zoom, tilt, bearing) in shared preferences, so the map opens
 * where the user left it.
 */
public class MapStateManager {
    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";

    private final SharedPreferences mPrefs;

    public MapStateManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the map's current camera. A map that is not there yet saves nothing.
     */
    public void saveMapState(GoogleMap map) {
        if (map == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        mPrefs.edit()
                .putLong(LATITUDE, Double.doubleToLongBits(position.target.latitude))
                .putLong(LONGITUDE, Double.doubleToLongBits(position.target.longitude))
                .putFloat(ZOOM, position.zoom)
                .putFloat(TILT, position.tilt)
                .putFloat(BEARING, position.bearing)
                .apply();
    }

    /**
     * The camera last saved, or null when none was.
     */
    public CameraPosition getSavedCameraPosition() {
        if (!mPrefs.contains(LATITUDE) || !mPrefs.contains(LONGITUDE)) {
            return null;
        }
        LatLng target = new LatLng(Double.longBitsToDouble(mPrefs.getLong(LATITUDE, 0)),
                Double.longBitsToDouble(mPrefs.getLong(LONGITUDE, 0)));
        return new CameraPosition(target, mPrefs.getFloat(ZOOM, 0), mPrefs.getFloat(TILT, 0),
                mPrefs.getFloat(BEARING, 0));
    }
}
