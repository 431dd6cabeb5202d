package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the map renderer's Marker, not the real library: a marker of the map with its
 * position, icon, anchor (fractions of the icon, default bottom centre), title, snippet,
 * visibility and a data object of the caller's. Its info window is shown only while it is
 * visible, and only one marker's info window at a time.
 */
public class Marker {

    // Transient: the app's models hold markers and Gson reads those models, so it must not walk
    // from a marker into the map and the bitmaps.
    private final transient GoogleMap map;
    private LatLng position;
    private transient BitmapDescriptor icon;
    /**
     * This is final here, with no setTitle or setSnippet, unlike the library's Marker.
     */
    private final String title;
    private final String snippet;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean visible = true;
    private Object data;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            map.hideInfoWindow(this);
        }
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void showInfoWindow() {
        if (visible) {
            map.showInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        map.removeMarker(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", visible=" + visible + "}";
    }
}
