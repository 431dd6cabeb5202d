/*
 * Wraps one clusterId string, set at construction and read back through getClusterId.
 */
package com.zalvevo.park.api.http.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class GetClusterRequest extends PostRequest {
  String clusterId;

  public GetClusterRequest(String clusterId) {
    this.clusterId = clusterId;
  }

  public String getClusterId() {
    return clusterId;
  }
}
