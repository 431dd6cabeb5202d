/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook): the answer to a GraphRequest, as
 * raw JSON text and as the parsed object.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String mRawResponse;
    private final JSONObject mJsonObject;

    GraphResponse(String rawResponse, JSONObject jsonObject) {
        mRawResponse = rawResponse;
        mJsonObject = jsonObject;
    }

    public String getRawResponse() {
        return mRawResponse;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + mRawResponse + "}";
    }
}
