package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' maps CameraUpdateFactory, not the real library: makes camera
 * updates. newLatLngBounds centres the bounds in the view and picks the greatest zoom at which they
 * fit inside the view less the padding on each side, in the Web Mercator arithmetic of
 * {@link Projection}; the bearing and tilt go back to 0. The map clamps the zoom to its range.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
                return position;
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double spanX = Projection.worldX(bounds.northeast.longitude) - west;
                if (spanX < 0) {
                    // the bounds cross the 180th meridian
                    spanX += Projection.TILE_SIZE;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double spanY = Projection.worldY(bounds.southwest.latitude) - north;

                double availableWidth = Math.max(1, viewWidth - 2 * padding);
                double availableHeight = Math.max(1, viewHeight - 2 * padding);
                double scale = Math.min(spanX > 0 ? availableWidth / spanX : Double.POSITIVE_INFINITY,
                        spanY > 0 ? availableHeight / spanY : Double.POSITIVE_INFINITY);
                float zoom = (float) (Math.log(scale) / Math.log(2.0));

                LatLng center = new LatLng(Projection.latitude(north + spanY / 2),
                        Projection.longitude(west + spanX / 2));
                return new CameraPosition(center, zoom, 0f, 0f);
            }
        });
    }
}
