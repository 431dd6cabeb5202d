package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' maps Polygon, not the real library: a polygon on the map,
 * its outline points, stroke width and colour, fill colour, visibility and clickability. The map
 * renderer stand-in (com.androidmapsextensions) makes them; nothing is drawn.
 */
public class Polygon {

    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private float strokeWidth = 10f;
    private boolean visible = true;
    private boolean clickable;

    protected Polygon(List<LatLng> points, int strokeColor, int fillColor) {
        this.points = new ArrayList<>(points);
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
