/*
 * Carries one ClusterData result. The field is package-private, so code in this package can read
 * or replace it without the accessors.
 */
package com.zalvevo.park.api.http.event;

import com.zalvevo.park.api.http.models.ClusterData;

public class GetClusterResponseEvent {

    ClusterData clusterData;

    public  GetClusterResponseEvent(ClusterData clusterData) {
        this.clusterData = clusterData;
    }

    public ClusterData getClusterData() {
        return clusterData;
    }

    public void setClusterData(ClusterData clusterData) {
        this.clusterData = clusterData;
    }

}
