package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' Google sign-in service, not the real library: a plain
 * stand-in of a sign-in service that lets the app's sign-in code run. Nothing here talks to an
 * account server.
 * <p>
 * {@link #getSignInIntent} gives an intent with action {@value #ACTION_SIGN_IN} that the caller
 * starts for a result. It carries what the client's GoogleSignInOptions ask for:
 * {@value #EXTRA_SERVER_CLIENT_ID} (String, the server client id an id token is asked for; absent
 * when none is), {@value #EXTRA_REQUEST_ID} and {@value #EXTRA_REQUEST_EMAIL} (boolean).
 * <p>
 * {@link #getSignInResultFromIntent} reads the intent returned to onActivityResult:
 * <ul>
 * <li>{@value #EXTRA_ID_TOKEN} (String): when present the sign-in succeeded, with an account of
 * that id token, {@value #EXTRA_ID} (String, the account id) and {@value #EXTRA_EMAIL} (String);</li>
 * <li>without an id token the sign-in failed, with status code {@value #EXTRA_STATUS_CODE} (int)
 * or {@value #SIGN_IN_FAILED} when absent;</li>
 * <li>no intent at all (the sign-in was cancelled) fails with status {@value #SIGN_IN_CANCELLED}.</li>
 * </ul>
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.extra.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_ID = "com.google.android.gms.auth.api.signin.extra.REQUEST_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.extra.REQUEST_EMAIL";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.extra.ID_TOKEN";
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.extra.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.extra.EMAIL";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.extra.STATUS_CODE";

    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            if (options.serverClientId != null) {
                intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
            }
            intent.putExtra(EXTRA_REQUEST_ID, options.requestId);
            intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null,
                    new Status(data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED), "Sign-in failed"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), idToken,
                data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
