/*
 * Adds no fields or methods, so it carries only what PostRequest defines.
 */
package com.zalvevo.park.api.http.models.request;

import com.zalvevo.park.api.http.models.PostRequest;

public class ReVerifyRequest extends PostRequest {
}
