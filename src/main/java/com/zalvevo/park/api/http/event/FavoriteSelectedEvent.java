/*
 * Immutable holder for one FavoriteCluster, which getFavorite returns exactly as it was passed in.
 */
package com.zalvevo.park.api.http.event;

import com.zalvevo.park.api.http.models.FavoriteCluster;

public class FavoriteSelectedEvent {
    private FavoriteCluster cluster;

    public FavoriteSelectedEvent(FavoriteCluster cluster) {
        this.cluster = cluster;
    }

    public FavoriteCluster getFavorite() {
        return this.cluster;
    }
}
