/*
 * Builds one shared Retrofit client for the data endpoints and forwards each request method to the
 * generated IDataEndpoints proxy. Each method returns a Call that has not run yet, so the caller
 * decides whether to execute or enqueue it. Every call passes through both session interceptors.
 * Because the request interceptor reads ZalveVoCookie.Cookie, ZalveVoCookie.SetupCookie must run
 * before any call executes.
 */
package com.zalvevo.park.api.http;

import com.google.gson.JsonObject;
import com.zalvevo.park.api.http.interfaces.IDataEndpoints;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;
import com.zalvevo.park.api.http.models.request.CountRequest;
import com.zalvevo.park.api.http.request.GetAreaPromptRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalveVoDataClient {
    /**
     * Set by the private constructor, which getClient runs at most once, when no instance exists
     * yet.
     */
    private static IDataEndpoints zalvevoApi = null;
    private static ZalveVoDataClient sZalveVoDataClient = null;

    public static ZalveVoDataClient getClient() {
        if( sZalveVoDataClient == null ) {
            sZalveVoDataClient = new ZalveVoDataClient();
        }

        return sZalveVoDataClient;
    }

    /**
     * This sets up the API endpoints for the user session
     */
    private ZalveVoDataClient() {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // The 5000 ms limit covers only opening the connection; read and write keep OkHttp's
        // default timeouts.
        httpClientBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        // The first interceptor attaches the stored q cookie to outgoing requests. The second
        // reads any q Set-Cookie from the response and stores it, or clears the session if the
        // value is blank.
        httpClientBuilder.interceptors().add(new ZalveVoRequestInterceptor());
        httpClientBuilder.interceptors().add(new ZalveVoResponseInterceptor());

        // The system property zalvevo.url.data replaces the default base URL. Retrofit requires
        // the base URL to end with a slash.
        Retrofit retro = new Retrofit.Builder()
                .baseUrl(System.getProperty("zalvevo.url.data", "https://www.parking-service.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callFactory(httpClientBuilder.build())
                .build();
        zalvevoApi = retro.create(IDataEndpoints.class);
    }

    public Call<JsonObject> getSpotTypes() {
        return zalvevoApi.getSpotTypes();
    }

    public Call<JsonObject> getCount(CountRequest request) {
        return zalvevoApi.getCount(request);
    }

    public Call<JsonObject> getAreaPrompt(GetAreaPromptRequest request) {
        return zalvevoApi.getAreaPrompt(request);
    }

    public Call<JsonObject> sendBLEUpdate(BLEUpdateRequest request) {
        return zalvevoApi.sendBLEUpdate(request);
    }
}
