/*
 * Declares Retrofit calls for login, verification, feedback, token, cluster and icon lookups;
 * Retrofit resolves each relative path against the base URL it was built with. Each method returns
 * a Call that does nothing until the caller executes or enqueues it. Login, verification and
 * cluster calls parse into typed response models, while feedback, token and icon calls hand back
 * raw JsonObject for the caller to read.
 */
package com.zalvevo.park.api.http.interfaces;

import com.google.gson.JsonObject;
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * REST API endpoints for session data.
 */
public interface ISession {

    @POST("v2/user/login")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @POST("v2/session/verification")
    Call<ReVerifyResponse> resendVerification(@Body ReVerifyRequest request);

    @POST("session/verify")
    Call<VerifyResponse> verify(@Body VerifyRequest verifyRequest);

    @POST("feedback")
    Call<JsonObject> sendFeedback(@Body FeedbackRequest feedbackRequest);

    /**
     * Sends no body; the token arrives as untyped JSON, so the caller must know which key to read.
     */
    @GET("session/token")
    Call<JsonObject> getToken();

    @POST("user/login/oauth")
    Call<OAuthLoginResponse> oauthlogin(@Body OAuthLoginRequest oAuthLoginRequest);

    /**
     * The clusterId argument fills the {clusterId} path segment; Retrofit URL-encodes it by
     * default, so ids with slashes or spaces stay one segment.
     */
    @GET("cluster/groupid/{clusterId}")
    Call<ClusterResponse> getCluster(@Path("clusterId") String clusterId);

	@GET("icon/id/{iconId}")
	Call<JsonObject> getIcon(@Path("iconId") String iconId);

}
