/*
 * Carries a center point as an unparsed string, which getCenterPoint returns unchanged.
 */
package com.zalvevo.park.api.http.event;

public class ShowNearestValetEvent {

    private String centerPoint;

    public ShowNearestValetEvent(String centerPoint) {
        this.centerPoint = centerPoint;
    }

    public String getCenterPoint() {
        return centerPoint;
    }
}
