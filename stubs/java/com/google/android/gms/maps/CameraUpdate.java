package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services' maps CameraUpdate, not the real library: a change of the
 * camera, made by {@link CameraUpdateFactory}. The map renderer stand-in applies it with
 * {@link #computePosition}, which gives the new camera from the current one and the view size in
 * pixels.
 */
public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    public CameraPosition computePosition(CameraPosition current, int viewWidth, int viewHeight) {
        return change.apply(current, viewWidth, viewHeight);
    }
}
