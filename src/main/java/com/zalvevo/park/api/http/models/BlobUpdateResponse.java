/*
 * Gson fills all five fields from the response, but only the Blob string has a getter.
 */
package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

/**
 * Blob update response data.
 */
public class BlobUpdateResponse {

	@SerializedName("ID")
	private String blobUpdateId;

	@SerializedName("TypeID")
	private String entityTypeId;

	@SerializedName("Blob")
	private String blobString;

	@SerializedName("Timestamp")
	private String blobTimeStamp;

	@SerializedName("UserID")
	private String userId;

	public String getBlobString() {
		return blobString;
	}

}
