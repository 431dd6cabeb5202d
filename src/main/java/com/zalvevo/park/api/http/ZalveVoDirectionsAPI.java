/*
 * Creates the Directions proxy when the class loads, using a lazily built Retrofit instance with a
 * plain OkHttpClient. That client has no session interceptors, so no cookie is sent. The base URL
 * can be replaced through the zalvevo.url.directions system property.
 */
package com.zalvevo.park.api.http;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ZalveVoDirectionsAPI {
	private static Retrofit sRetrofit = null;

	public static final GoogleDirectionsEndpoint Directions;

	static {
		Directions = ZalveVoDirectionsAPI.getAPI().create(GoogleDirectionsEndpoint.class);
	}

	private static Retrofit getAPI() {
		if (ZalveVoDirectionsAPI.sRetrofit == null) {
			OkHttpClient client = new OkHttpClient();

			ZalveVoDirectionsAPI.sRetrofit = new Retrofit.Builder()
					.baseUrl(System.getProperty("zalvevo.url.directions", "http://maps.googleapis.com/maps/api/"))
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}

		return ZalveVoDirectionsAPI.sRetrofit;
	}

	public interface GoogleDirectionsEndpoint  {

		/**
		 * Sends origin, destination and the sensor flag as URL query parameters on a POST to
		 * directions/json.
		 */
		@POST("directions/json")
		Call<JsonObject> getDirections(@Query("origin") String origin, @Query("destination") String destination, @Query("sensor") boolean sensor);

	}

}
