package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play services' maps Projection, not the real library: the translation
 * between points on the map and pixels of the map view for one camera, in Web Mercator with
 * 256-pixel tiles (at zoom z the world is 256 * 2^z pixels wide). The camera target is at the
 * centre of the view, the bearing turns the map; the tilt is not rendered, so the view is treated
 * as looking straight down.
 */
public final class Projection {

    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;

    /**
     * Play services gives a Projection only from the map; this public constructor belongs to the
     * stub.
     */
    public Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        scale = Math.pow(2.0, camera.zoom);
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        double bearing = Math.toRadians(camera.bearing);
        cos = Math.cos(bearing);
        sin = Math.sin(bearing);
    }

    /**
     * World x of a longitude, 0 at -180 to TILE_SIZE at 180.
     */
    static double worldX(double longitude) {
        return TILE_SIZE * (longitude + 180.0) / 360.0;
    }

    /**
     * World y of a latitude, 0 at the north edge of the Mercator square to TILE_SIZE at the south.
     */
    static double worldY(double latitude) {
        double sinLat = Math.sin(Math.toRadians(latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        return TILE_SIZE * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI));
    }

    static double longitude(double worldX) {
        return worldX / TILE_SIZE * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        double y = Math.max(0.0, Math.min(TILE_SIZE, worldY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE_SIZE))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        // the nearer copy of the world, east or west
        dx = dx - TILE_SIZE * Math.floor((dx + TILE_SIZE / 2) / TILE_SIZE);
        double dy = worldY(location.latitude) - centerY;
        double px = dx * scale;
        double py = dy * scale;
        double sx = px * cos + py * sin;
        double sy = -px * sin + py * cos;
        return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - width / 2.0;
        double sy = point.y - height / 2.0;
        double px = sx * cos - sy * sin;
        double py = sx * sin + sy * cos;
        return new LatLng(latitude(centerY + py / scale), longitude(centerX + px / scale));
    }

    /**
     * Tilt is ignored, so the far corners span no wider than the near ones, unlike Play services
     * with a tilted camera.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds;
        double worldWidthsAcross = (Math.abs(width * cos) + Math.abs(height * sin)) / scale / TILE_SIZE;
        if (worldWidthsAcross >= 1.0) {
            // the view holds the whole width of the world
            double south = Math.min(Math.min(nearLeft.latitude, nearRight.latitude), Math.min(farLeft.latitude, farRight.latitude));
            double north = Math.max(Math.max(nearLeft.latitude, nearRight.latitude), Math.max(farLeft.latitude, farRight.latitude));
            bounds = new LatLngBounds(new LatLng(south, -180.0), new LatLng(north, 180.0));
        } else {
            bounds = new LatLngBounds.Builder().include(nearLeft).include(nearRight).include(farLeft)
                    .include(farRight).build();
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    @Override
    public String toString() {
        return "Projection{camera=" + camera + ", width=" + width + ", height=" + height + "}";
    }
}
