/*
 * Carries one MarkerData. Because a setter is present, any receiver can swap it for another after
 * the event is created.
 */
package com.zalvevo.park.api.http.event;

import com.zalvevo.park.api.http.models.MarkerData;

public class ShowFeedbackFragmentEvent {

    private MarkerData markerData;

    public ShowFeedbackFragmentEvent(MarkerData markerData) {
        this.markerData = markerData;
    }

    public MarkerData getMarkerData() {
        return markerData;
    }

    public void setMarkerData(MarkerData markerData) {
        this.markerData = markerData;
    }

}
