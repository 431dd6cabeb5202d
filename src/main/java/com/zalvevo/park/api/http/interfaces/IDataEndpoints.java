package com.zalvevo.park.api.http.interfaces;

import com.google.gson.JsonObject;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;
import com.zalvevo.park.api.http.models.request.CountRequest;
import com.zalvevo.park.api.http.request.GetAreaPromptRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for spot types, vacant counts, area prompts and BLE readings. Every call
 * returns raw JSON for the caller to read.
 */
public interface IDataEndpoints {

	/**
	 * A relative path with no leading slash, so it resolves against the base URL's path.
	 */
	@GET("asset/data/spots.json")
	Call<JsonObject> getSpotTypes();

	@POST("data/row/vacant/count")
	Call<JsonObject> getCount(@Body CountRequest countRequest);

	@POST("data/ble/update")
	Call<JsonObject> sendBLEUpdate(@Body BLEUpdateRequest request);
	
	@POST("data/area/prompt")
	Call<JsonObject> getAreaPrompt(@Body GetAreaPromptRequest request);

}
