/*
 * Builds a Gson body whose two @Expose fields are an entity type id and an entity string that
 * defaults to an empty JSON object.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON post data for blob update requests.
 */
public class BlobSocketUpdateRequest {

	/**
	 * Sent as EntityTypeID by every instance; no setter changes it.
	 */
	private static final String BLOB_UPDATE = "ed600c7f-3c5d-434b-9f1f-684edccb3c08";

	@Expose
    @SerializedName("EntityTypeID")
	private String entityTypeId = BLOB_UPDATE;

	@Expose
	@SerializedName("Entity")
	private String blankEntity  = "{}";

	public BlobSocketUpdateRequest() {
	}

	/**
	 * The entity is a String, so Gson writes it as an escaped JSON string, not a nested object.
	 */
	public BlobSocketUpdateRequest(String entity) {
		blankEntity = entity;
	}

}
