package com.zalvevo.park.api.http.models.response;

/**
 * Reply to the verification-code request.
 */
public class VerifyResponse extends ApiResponse {

    /**
     * Used by Gson for a reply read from the server.
     */
    public VerifyResponse() {
    }

    public VerifyResponse(Throwable throwable) {
        super(throwable);
    }
}
