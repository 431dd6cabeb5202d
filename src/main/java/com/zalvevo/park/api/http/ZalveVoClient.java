/*
 * Lazily creates one Retrofit service for the session API and exposes its calls. getClient builds
 * the instance on first use; the constructor sets up OkHttp with a five-second connect timeout and
 * request and response interceptors, and Retrofit with Gson conversion. Each public method returns
 * an unstarted Call from ISession that the caller enqueues or executes.
 */
package com.zalvevo.park.api.http;

import com.google.gson.JsonObject;
import com.zalvevo.park.api.http.interfaces.ISession;
import com.zalvevo.park.api.http.models.ClusterResponse;
import com.zalvevo.park.api.http.models.request.FeedbackRequest;
import com.zalvevo.park.api.http.models.request.LoginRequest;
import com.zalvevo.park.api.http.models.request.OAuthLoginRequest;
import com.zalvevo.park.api.http.models.request.ReVerifyRequest;
import com.zalvevo.park.api.http.models.request.VerifyRequest;
import com.zalvevo.park.api.http.models.response.LoginResponse;
import com.zalvevo.park.api.http.models.response.OAuthLoginResponse;
import com.zalvevo.park.api.http.models.response.ReVerifyResponse;
import com.zalvevo.park.api.http.models.response.VerifyResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalveVoClient {

    /**
     * Static and set by the constructor; every instance method reads it, so it is ready once
     * getClient has returned.
     */
    private static ISession zalvevoApi = null;
    private static ZalveVoClient sZalveVoClient = null;

    public static ZalveVoClient getClient() {
        if (sZalveVoClient == null) {
            sZalveVoClient = new ZalveVoClient();
        }
        return sZalveVoClient;
    }

    private ZalveVoClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        // OkHttp runs application interceptors in the order added, so the request interceptor is
        // the outer one: it sees each request first and its response last.
        httpClientBuilder.interceptors().add(new ZalveVoRequestInterceptor());
        httpClientBuilder.interceptors().add(new ZalveVoResponseInterceptor());

        // The base URL comes from the system property "zalvevo.url.api" when set, else from the
        // built-in default; Retrofit requires it to end with a slash.
        zalvevoApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("zalvevo.url.api", "https://www.parkservice.example:443/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callFactory(httpClientBuilder.build())
                .build()
                .create(ISession.class);
    }

    public Call<JsonObject> getToken() {
        return zalvevoApi.getToken();
    }

    public Call<JsonObject> sendFeedback(FeedbackRequest request) {
        return zalvevoApi.sendFeedback(request);
    }

    public Call<LoginResponse> login(LoginRequest request) {
        return zalvevoApi.login(request);
    }

    public Call<OAuthLoginResponse> oauthlogin(OAuthLoginRequest request) {
        return zalvevoApi.oauthlogin(request);
    }

    public Call<VerifyResponse> verify(VerifyRequest request) {
        return zalvevoApi.verify(request);
    }

    public Call<ReVerifyResponse> resendVerification(ReVerifyRequest request) {
        return zalvevoApi.resendVerification(request);
    }

    public Call<ClusterResponse> getCluster(String clusterId) {
        return zalvevoApi.getCluster(clusterId);
    }

    public Call<JsonObject> getIcon(String iconId) {
        return zalvevoApi.getIcon(iconId);
    }
}
