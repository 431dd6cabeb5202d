package com.zalvevo.park.api.http.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * What every sign-in reply holds: a TypeID saying what happened, a Success flag and the server's
 * message as Content, or, when the call itself failed, the Throwable of that failure with all left
 * null.
 */
public abstract class ApiResponse {
    @SerializedName("TypeID")
    private String typeID;
    @SerializedName("Success")
    private Boolean success;
    @SerializedName("Content")
    private String content;
    /**
     * Not part of the JSON: set only by the failed-call constructor.
     */
    private transient Throwable throwable;

    /**
     * Used by Gson for a reply read from the server.
     */
    ApiResponse() {
    }

    ApiResponse(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getTypeID() {
        return typeID;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getContent() {
        return content;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
