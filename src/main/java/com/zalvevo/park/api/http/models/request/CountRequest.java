/*
 * Holds the three constructor strings Row, Type and ClusterInfo as package-private fields of a
 * PostRequest.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class CountRequest extends PostRequest {
  String Row;
  String Type;
  String ClusterInfo;

  public CountRequest(String row, String type, String clusterInfo) {
    Row = row;
    Type = type;
    ClusterInfo = clusterInfo;
  }
}
