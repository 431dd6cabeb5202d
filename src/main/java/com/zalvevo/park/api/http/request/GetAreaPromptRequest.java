/*
 * Holds a Cluster string, a ZalveVoPoint and a list of SpotTypes strings; the constructor stores
 * the list by reference, so later changes to it show through.
 */
package com.zalvevo.park.api.http.request;

import com.zalvevo.park.api.http.models.ZalveVoPoint;
import com.zalvevo.park.api.http.models.PostRequest;

import java.util.ArrayList;

public class GetAreaPromptRequest extends PostRequest {
  String Cluster;
  ZalveVoPoint Point;
  ArrayList<String> SpotTypes;

  public GetAreaPromptRequest(String cluster, ZalveVoPoint point, ArrayList<String> spotTypes) {
    Cluster = cluster;
    Point = point;
    SpotTypes = spotTypes;
  }
}
