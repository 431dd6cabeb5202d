/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook): only the "me" request. With no
 * Graph server to ask, the answer is built from the signed-in user's id, name and e-mail that the
 * AccessToken carries (from the sign-in result), limited to the requested "fields", and handed to
 * the callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";
    private static final String FIELDS = "fields";
    /** Graph's answer to a "me" request without a fields parameter. */
    private static final String DEFAULT_FIELDS = "id,name";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final JSONObject object = buildMe();
        final GraphResponse response = new GraphResponse(object.toString(), object);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(object, response);
                }
            }
        });
    }

    private JSONObject buildMe() {
        JSONObject object = new JSONObject();
        String fields = mParameters.getString(FIELDS, DEFAULT_FIELDS);
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                String value = null;
                if (name.equals("id")) {
                    value = mAccessToken.getUserId();
                } else if (name.equals("name")) {
                    value = mAccessToken.getName();
                } else if (name.equals("email")) {
                    value = mAccessToken.getEmail();
                } else if (!name.isEmpty()) {
                    Log.w(TAG, "Field not known here: " + name);
                }
                if (value != null) {
                    object.put(name, value);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not build the me response: " + e);
        }
        return object;
    }
}
