/*
 * Stores a string at construction; no accessor ever exposes it.
 */
package com.zalvevo.park.api.http.event;

public class GetTokenEvent {
    private String input;

    public GetTokenEvent(String input) {
        this.input = input;
    }
}
