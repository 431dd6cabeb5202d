/*
 * Carries a list of SpotType objects. The getter and setter hand over the same list reference, so
 * a change made through one holder is seen by all.
 */
package com.zalvevo.park.api.http.event;

import com.zalvevo.park.api.http.models.SpotType;

import java.util.ArrayList;

public class GetSpotTypesResponseEvent {

    ArrayList<SpotType> spotTypes;

    public GetSpotTypesResponseEvent(ArrayList<SpotType> spotTypes) {
        this.spotTypes = spotTypes;
    }

    public ArrayList<SpotType> getSpotTypes() {
        return spotTypes;
    }

    public void setSpotTypes(ArrayList<SpotType> spotTypes) {
        this.spotTypes = spotTypes;
    }

}
