/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login): what a successful sign-in
 * gives FacebookCallback.onSuccess, the access token and the permissions the user just declined.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

public class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mRecentlyDeniedPermissions;

    LoginResult(AccessToken accessToken, Set<String> recentlyDeniedPermissions) {
        mAccessToken = accessToken;
        mRecentlyDeniedPermissions = Collections.unmodifiableSet(recentlyDeniedPermissions);
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * The SDK also has getRecentlyGrantedPermissions; this lacks it.
     */
    public Set<String> getRecentlyDeniedPermissions() {
        return mRecentlyDeniedPermissions;
    }
}
