/*
 * Turns request events from the bus into HTTP calls, and their results back into bus events. Each
 * @Subscribe handler takes one request type, enqueues a Retrofit call on ZalveVoClient or
 * ZalveVoDataClient, and in the callback posts the parsed response, an error-carrying event, or
 * only logs. Login, OAuth login, verify and re-verify treat a missing body as failure and post a
 * response built from a Throwable; the token, feedback, spot-type and cluster handlers read JSON
 * fields before posting. getCount and getAreaPrompt bypass the bus and hand the caller's callback
 * straight to Retrofit.
 */
package com.zalvevo.park.api.http;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zalvevo.park.api.http.event.GetClusterResponseEvent;
import com.zalvevo.park.api.http.event.GetSpotTypesEvent;
import com.zalvevo.park.api.http.event.GetSpotTypesResponseEvent;
import com.zalvevo.park.api.http.event.GetTokenEvent;
import com.zalvevo.park.api.http.event.SendFeedbackResponseEvent;
import com.zalvevo.park.api.http.event.SendTokenEvent;
import com.zalvevo.park.api.http.event.SendTokenEventError;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;
import com.zalvevo.park.api.http.models.ClusterData;
import com.zalvevo.park.api.http.models.ClusterResponse;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.SpotTypeAttributes;
import com.zalvevo.park.api.http.models.request.CountRequest;
import com.zalvevo.park.api.http.models.request.FeedbackRequest;
import com.zalvevo.park.api.http.models.request.LoginRequest;
import com.zalvevo.park.api.http.models.request.OAuthLoginRequest;
import com.zalvevo.park.api.http.models.request.ReVerifyRequest;
import com.zalvevo.park.api.http.models.request.VerifyRequest;
import com.zalvevo.park.api.http.models.response.LoginResponse;
import com.zalvevo.park.api.http.models.response.OAuthLoginResponse;
import com.zalvevo.park.api.http.models.response.ReVerifyResponse;
import com.zalvevo.park.api.http.models.response.VerifyResponse;
import com.zalvevo.park.api.http.request.GetAreaPromptRequest;
import com.zalvevo.park.api.http.request.GetClusterRequest;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZalveVoApiManager {

    private static final String TAG = "ZalveVoApiManager";
    /**
     * Receives every posted result; only the one-argument constructor sets it.
     */
    private Bus mBus;

    private ZalveVoClient mZalveVoClient;
    private ZalveVoDataClient mZalveVoDataClient;

    public ZalveVoApiManager(Bus bus) {
        mBus = bus;
        mZalveVoClient = ZalveVoClient.getClient();
        mZalveVoDataClient = ZalveVoDataClient.getClient();
    }

    /**
     * Sets only the data client, leaving mBus and mZalveVoClient null; getCount, getAreaPrompt and
     * onBLEUpdateRequest use neither, while the other handlers need the one-argument constructor.
     */
    public ZalveVoApiManager() {
        mZalveVoDataClient = ZalveVoDataClient.getClient();
    }


    @Subscribe
    public void onLoginRequest(LoginRequest loginRequest) {
        Call<LoginResponse> call = mZalveVoClient.login(loginRequest);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // An unsuccessful status has no body: it goes the failed call's way.
                if (response.body() != null) {
                    mBus.post(response.body());
                } else {
                    // Example: a 401 reply has no body, so it becomes IOException "HTTP 401" and
                    // subscribers receive new LoginResponse(t) just as for a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Both paths post a LoginResponse, so subscribers tell success from failure by how
                // it was built.
                mBus.post(new LoginResponse(t));
            }
        });

    }

    @Subscribe
    public void onOAuthLoginRequest(OAuthLoginRequest loginRequest) {
        Call<OAuthLoginResponse> call = mZalveVoClient.oauthlogin(loginRequest);

        call.enqueue(new Callback<OAuthLoginResponse>() {
            @Override
            public void onResponse(Call<OAuthLoginResponse> call, Response<OAuthLoginResponse> response) {
                // Same rule as login: a non-null body is posted as is, otherwise the status code
                // is wrapped in an IOException and posted as an OAuthLoginResponse.
                if (response.body() != null) {
                    mBus.post(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<OAuthLoginResponse> call, Throwable t) {
                mBus.post(new OAuthLoginResponse(t));
            }
        });

    }

    @Subscribe
    public void onVerifyRequest(VerifyRequest verifyRequest) {

        Call<VerifyResponse> call = mZalveVoClient.verify(verifyRequest);

        call.enqueue(new Callback<VerifyResponse>() {
            @Override
            public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {
                // Same body-or-failure rule as login, ending in a VerifyResponse either way.
                if (response.body() != null) {
                    mBus.post(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<VerifyResponse> call, Throwable t) {
                mBus.post(new VerifyResponse(t));
            }
        });

    }

    @Subscribe
    public void onReVerifyRequest(ReVerifyRequest reVerifyRequest) {

        Call<ReVerifyResponse> call = mZalveVoClient.resendVerification(reVerifyRequest);

        call.enqueue(new Callback<ReVerifyResponse>() {
            @Override
            public void onResponse(Call<ReVerifyResponse> call, Response<ReVerifyResponse> response) {
                // Same body-or-failure rule as login, ending in a ReVerifyResponse either way.
                if (response.body() != null) {
                    mBus.post(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ReVerifyResponse> call, Throwable t) {

                mBus.post(new ReVerifyResponse(t));
            }
        });

    }

    @Subscribe
    public void onGetTokenEvent(GetTokenEvent getTokenEvent) {
        Call<JsonObject> call = mZalveVoClient.getToken();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A SendTokenEvent is posted only when the body exists and has a "Token" field; a
                // missing body or field posts nothing, so subscribers get neither SendTokenEvent
                // nor SendTokenEventError.
                JsonObject json = response.body();
                if (json != null) {
                    JsonElement token = json.get("Token");
                    if (token != null) {
                        mBus.post(new SendTokenEvent(token.getAsString()));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "Monkeys are taking over manhattan! - Call Alex!");
                // Only transport failures reach here; an HTTP error status arrives through
                // onResponse instead.
                mBus.post(new SendTokenEventError("Error"));
            }
        });

    }

    @Subscribe
    public void onFeedbackRequest(FeedbackRequest request) {
        Call<JsonObject> call = mZalveVoClient.sendFeedback(request);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject json = response.body();
                if (json != null) {
                    // An absent TypeID becomes "", so the null check below always passes and an
                    // empty id ends in the failure event. A null body or unsuccessful status posts
                    // no event at all.
                    String typeId = json.has("TypeID") ? json.get("TypeID").getAsString() : "";
                    if (response.isSuccessful() && typeId != null) {
                        // Success is posted only for this exact type id; any other id, or none,
                        // posts a failure.
                        if (typeId.equals("232dfada-f478-4c4c-8700-df149c63ac17")) {
                            mBus.post(new SendFeedbackResponseEvent(true));
                        } else {
                            Log.e(TAG, "Unexpected TypeId: ");
                            mBus.post(new SendFeedbackResponseEvent(false));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mBus.post(new SendFeedbackResponseEvent(false));
            }
        });
    }

    @Subscribe
    public void onBLEUpdateRequest(BLEUpdateRequest request) {
        Call<JsonObject> call = mZalveVoDataClient.sendBLEUpdate(request);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The outcome is only logged; nothing is posted, so callers get no result for BLE
                // updates.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "BLE update refused");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "BLE update failed");
            }
        });
    }

    @Subscribe
    public void onGetSpotTypesEvent(GetSpotTypesEvent getSpotTypesEvent) {
        Call<JsonObject> call = mZalveVoDataClient.getSpotTypes();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    ArrayList<SpotType> spotTypes = new ArrayList<>();
                    // Each top-level key of the reply is one spot type: the key becomes its id and
                    // the value is parsed as its attributes. For example {"k1": {"displayName":
                    // "Valet"}} gives one SpotType with id "k1" whose attributes have displayName
                    // "Valet".
                    for (Map.Entry<String, JsonElement> entry : response.body().entrySet()) {
                        SpotType spotType = new SpotType();
                        spotType.setId(entry.getKey());
                        spotType.setAttributes(gson.fromJson(entry.getValue(), SpotTypeAttributes.class));
                        spotTypes.add(spotType);
                    }

                    // An unsuccessful status posts nothing; only a transport failure posts the
                    // event with a null list.
                    mBus.post(new GetSpotTypesResponseEvent(spotTypes));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "failed to retrieve Spots Json");
                // Subscribers see null here, unlike the empty list that a successful reply with no
                // keys produces.
                mBus.post(new GetSpotTypesResponseEvent(null));
            }
        });
    }

    @Subscribe
    public void onGetClusterRequest(final GetClusterRequest getClusterRequest) {
        Call<ClusterResponse> call = mZalveVoClient.getCluster(getClusterRequest.getClusterId());

        call.enqueue(new Callback<ClusterResponse>() {
            @Override
            public void onResponse(Call<ClusterResponse> call, Response<ClusterResponse> response) {
                if (response.body() != null) {
                    String ottoCluster = "b25bf42e-c079-11e5-b170-080027b079bd";
                    // Only a cluster whose TypeID equals this fixed id is parsed; any other id is
                    // logged and dropped.
                    if (response.body().getTypeID().equals(ottoCluster)) {
                        Gson gson = new GsonBuilder().create();
                        // JsonSyntaxException is a subclass of JsonParseException, so it has to be
                        // caught first; other parse errors fall to the second handler.
                        try{
                            // The response's content is parsed a second time into ClusterData; a
                            // result with an empty cluster id is logged to Crashlytics instead of
                            // posted.
                            ClusterData clusterData = gson.fromJson(response.body().getContent(), ClusterData.class);
                            if(!clusterData.getClusterId().isEmpty()){
                                mBus.post(new GetClusterResponseEvent(clusterData));
                            } else {
                                Crashlytics.log("Error parsing cluster json: " + getClusterRequest.getClusterId());
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "Error Retrieving this cluster id : " + getClusterRequest.getClusterId());
                            Log.e(TAG, "Json error:" + e);
                        } catch (JsonParseException e){
                            Log.e(TAG, "Json error:" + e);
                        }

                    } else {
                        Log.e(TAG, "Unexpected TypeId: ");
                    }
                } else {
                    Log.e(TAG, "Get Cluster error");
                }
            }

            @Override
            public void onFailure(Call<ClusterResponse> call, Throwable t) {
                // Failures are only logged to Crashlytics; no event is posted, so subscribers
                // never hear of a failed cluster fetch.
                if(t != null && t.getLocalizedMessage() != null) {
                    Crashlytics.log(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Results go to the caller's callback, not the bus; each call enqueues a new request on the
     * data client.
     */
    public void getCount(CountRequest request, Callback<JsonObject> callback) {
        Call<JsonObject> call = mZalveVoDataClient.getCount(request);
        call.enqueue(callback);
    }

    public void getAreaPrompt(GetAreaPromptRequest request, Callback<JsonObject> callback) {
        Call<JsonObject> call = mZalveVoDataClient.getAreaPrompt(request);
        call.enqueue(callback);
    }
}
