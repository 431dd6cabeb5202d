/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which is not served here: a
 * plain sign-in stand-in. logInWithReadPermissions starts a sign-in request for a result from the
 * fragment (action ACTION_LOGIN, request code LOGIN_REQUEST_CODE, the asked permissions in
 * EXTRA_PERMISSIONS); whatever answers it (a test, as the sign-in screen would) returns an intent,
 * which comes back through the fragment's onActivityResult to CallbackManager.onActivityResult and
 * so to the FacebookCallback given to registerCallback:
 *
 *   EXTRA_ERROR (String)                  present: onError(FacebookException with that message),
 *                                         whatever the result code
 *   RESULT_OK with EXTRA_ACCESS_TOKEN      onSuccess(LoginResult) whose AccessToken holds
 *     (String)                            EXTRA_ACCESS_TOKEN, EXTRA_USER_ID (String),
 *                                         EXTRA_NAME (String) and EXTRA_EMAIL (String); the last
 *                                         three are what GraphRequest.newMeRequest answers with.
 *                                         EXTRA_DENIED_PERMISSIONS (ArrayList<String>, optional)
 *                                         gives LoginResult.getRecentlyDeniedPermissions()
 *   RESULT_OK without EXTRA_ACCESS_TOKEN   onError
 *   any other result code (RESULT_CANCELED) onCancel()
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static final String TAG = "LoginManager";

    public static final String ACTION_LOGIN = "com.facebook.login.ACTION_LOGIN";
    /** Request code of the sign-in request; fits the 16 bits a support Fragment allows. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.login.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.login.EMAIL";
    public static final String EXTRA_DENIED_PERMISSIONS = "com.facebook.login.DENIED_PERMISSIONS";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    private LoginManager() {
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        Log.i(TAG, "Sign-in requested with permissions " + permissions);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data, callback);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "Logged out");
    }

    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        if (token == null) {
            callback.onError(new FacebookException("Sign-in result carries no access token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        AccessToken.setCurrentAccessToken(accessToken);

        Set<String> denied = new HashSet<>();
        List<String> deniedExtra = data.getStringArrayListExtra(EXTRA_DENIED_PERMISSIONS);
        if (deniedExtra != null) {
            denied.addAll(deniedExtra);
        }
        callback.onSuccess(new LoginResult(accessToken, denied));
    }
}
