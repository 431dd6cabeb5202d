/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook): the token of a finished sign-in,
 * built by LoginManager from the returned intent. Besides the token and user id it carries the
 * user's name and e-mail from that intent, which GraphRequest.newMeRequest answers with.
 */
package com.facebook;

import android.util.Log;

public final class AccessToken {
    private static final String TAG = "AccessToken";

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;
    private final String mName;
    private final String mEmail;

    public AccessToken(String token, String userId, String name, String email) {
        mToken = token;
        mUserId = userId;
        mName = name;
        mEmail = email;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    String getName() {
        return mName;
    }

    String getEmail() {
        return mEmail;
    }

    /**
     * Set by LoginManager when a sign-in succeeds, cleared (null) by its logOut.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrentAccessToken = token;
    }

    /**
     * There is no sign-in server to refresh against, so the current token (if any) is kept as it
     * is.
     */
    public static synchronized void refreshCurrentAccessTokenAsync() {
        AccessToken current = sCurrentAccessToken;
        Log.i(TAG, "refreshCurrentAccessTokenAsync: "
                + (current == null ? "no current token" : "keeping token of user " + current.mUserId));
    }
}
