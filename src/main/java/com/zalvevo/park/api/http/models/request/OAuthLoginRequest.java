/*
 * A PostRequest carrying three final strings fixed at construction: Provider, OAuthToken and
 * Content, with no further logic.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class OAuthLoginRequest extends PostRequest {
  final String Provider;
  final String OAuthToken;
  final String Content;

  public OAuthLoginRequest(String provider, String oauthToken, String content) {
    Provider = provider;
    OAuthToken = oauthToken;
    Content = content;
  }
}
