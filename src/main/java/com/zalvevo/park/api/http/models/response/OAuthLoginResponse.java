package com.zalvevo.park.api.http.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the OAuth (Google or Facebook) login request: a TypeID saying what happened and a
 * Success flag, or, when the call itself failed, the Throwable of that failure with both left null.
 */
public class OAuthLoginResponse {
    @SerializedName("TypeID")
    private String typeID;
    @SerializedName("Success")
    private Boolean success;
    /**
     * Not part of the JSON: set only by the failed-call constructor.
     */
    private transient Throwable throwable;

    /**
     * Used by Gson for a reply read from the server.
     */
    public OAuthLoginResponse() {
    }

    public OAuthLoginResponse(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getTypeID() {
        return typeID;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
