/*
 * Carries one cluster id string; nothing checks it for null or empty.
 */
package com.zalvevo.park.api.http.event;

public class ToggleFavoriteEvent {
    private String clusterId;

    public ToggleFavoriteEvent(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getClusterId() {
        return clusterId;
    }
}
