/*
 * Stores a string at construction; no accessor ever exposes it.
 */
package com.zalvevo.park.api.http.event;

public class GetSpotTypesEvent {
    private String input;

    public GetSpotTypesEvent(String input) {
        this.input = input;
    }
}
