/*
 * Holds a FeedbackType and a Details string, both set once in the constructor, as a PostRequest
 * subtype.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class FeedbackRequest extends PostRequest {
  String FeedbackType;
  String Details;

  public FeedbackRequest(String feedbackType, String details) {
    FeedbackType = feedbackType;
    Details = details;
  }
}
