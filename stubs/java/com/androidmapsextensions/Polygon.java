package com.androidmapsextensions;

/**
 * Stand-in for the map renderer's Polygon, not the real library: a polygon of the map (see
 * {@link com.google.android.gms.maps.model.Polygon}) that also carries a data object of the
 * caller's.
 */
public class Polygon extends com.google.android.gms.maps.model.Polygon {

    private Object data;

    Polygon(PolygonOptions options) {
        super(options.points, options.strokeColor, options.fillColor);
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
