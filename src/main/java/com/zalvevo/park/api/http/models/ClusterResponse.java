package com.zalvevo.park.api.http.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a cluster request: a TypeID saying what the Content holds, and the Content, the
 * cluster's JSON, which ZalveVoApiManager parses into ClusterData.
 */
public class ClusterResponse {
    @SerializedName("TypeID")
    private String typeID;
    /**
     * The server may send the cluster as a JSON object or as a string holding that JSON; both are
     * kept as they came.
     */
    @SerializedName("Content")
    private JsonElement content;

    public String getTypeID() {
        return typeID;
    }

    /**
     * The cluster's JSON text, or null when the reply had no Content.
     */
    public String getContent() {
        if (content == null || content.isJsonNull()) {
            return null;
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        return content.toString();
    }
}
