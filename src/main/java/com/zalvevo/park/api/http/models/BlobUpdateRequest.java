package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

/**
 * JSON post data for blob update requests.
 */
public class BlobUpdateRequest extends PostRequest {

	/**
	 * The blob travels as a single string in the JSON body.
	 */
	@SerializedName("Blob")
	private String blob;

	public BlobUpdateRequest(String blob) {
		this.blob = blob;
	}

}
