/*
 * Carries the WebSocketState a socket changed to, fixed at construction and returned by
 * getNewState.
 */
package com.zalvevo.park.api.http.event;

import com.neovisionaries.ws.client.WebSocketState;

public class ShowSocketIndicatorEvent {

    private WebSocketState newState;

    public ShowSocketIndicatorEvent(WebSocketState newState) {
        this.newState = newState;
    }

    public WebSocketState getNewState() {
        return newState;
    }

}
