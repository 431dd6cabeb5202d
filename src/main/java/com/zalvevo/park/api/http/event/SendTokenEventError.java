/*
 * Stores a string at construction; no accessor ever exposes it.
 */
package com.zalvevo.park.api.http.event;

public class SendTokenEventError {
    private String input;

    public SendTokenEventError(String input) {
        this.input = input;
    }
}
