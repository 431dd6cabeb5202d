/*
 * Wraps a Play services GeofencingEvent. The setter lets any holder replace the wrapped event
 * after construction, and other holders then see the replacement.
 */
package com.zalvevo.park.api.http.event;

import com.google.android.gms.location.GeofencingEvent;

public class GeofenceEvent {

    private GeofencingEvent geofencingEvent;

    public GeofenceEvent(GeofencingEvent geofencingEvent) {
        this.geofencingEvent = geofencingEvent;
    }

    public GeofencingEvent getGeofencingEvent() {
        return geofencingEvent;
    }

    public void setGeofencingEvent(GeofencingEvent geofencingEvent) {
        this.geofencingEvent = geofencingEvent;
    }

}
