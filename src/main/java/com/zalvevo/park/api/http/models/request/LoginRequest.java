/*
 * A PostRequest whose only value is the final UserID given at construction.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class LoginRequest extends PostRequest {
  final String UserID;

  public LoginRequest(String userID) {
    UserID = userID;
  }
}
