/*
 * A PostRequest whose only value is the final VerifyCode set by the constructor.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class VerifyRequest extends PostRequest {
  final String VerifyCode;

  public VerifyRequest(String verifyCode) {
    VerifyCode = verifyCode;
  }
}
