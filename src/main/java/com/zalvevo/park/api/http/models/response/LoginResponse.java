package com.zalvevo.park.api.http.models.response;

/**
 * Reply to the e-mail login request.
 */
public class LoginResponse extends ApiResponse {

    /**
     * Used by Gson for a reply read from the server.
     */
    public LoginResponse() {
    }

    public LoginResponse(Throwable throwable) {
        super(throwable);
    }
}
