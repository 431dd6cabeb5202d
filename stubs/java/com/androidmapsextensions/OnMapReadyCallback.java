package com.androidmapsextensions;

/**
 * Stand-in for the map renderer's OnMapReadyCallback, not the real library: receives the map of a
 * {@link SupportMapFragment} once it can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
