package com.zalvevo.park.api.http.models.response;

/**
 * Reply to the request for a new verification code.
 */
public class ReVerifyResponse extends ApiResponse {

    /**
     * Used by Gson for a reply read from the server.
     */
    public ReVerifyResponse() {
    }

    public ReVerifyResponse(Throwable throwable) {
        super(throwable);
    }
}
