/*
 * Immutable carrier of one token string, returned unchanged by getToken.
 */
package com.zalvevo.park.api.http.event;

public class SendTokenEvent {
    private String mToken;

    public SendTokenEvent(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return this.mToken;
    }
}
