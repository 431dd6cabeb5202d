package com.zalvevo.park.api.http.models.response;

/**
 * Reply to the OAuth (Google or Facebook) login request.
 */
public class OAuthLoginResponse extends ApiResponse {

    /**
     * Used by Gson for a reply read from the server.
     */
    public OAuthLoginResponse() {
    }

    public OAuthLoginResponse(Throwable throwable) {
        super(throwable);
    }
}
