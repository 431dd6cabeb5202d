/*
 * Drives the login screen, where a user signs in by email, Google or Facebook. Each of the three
 * entry buttons clears the session, records the chosen mode in loginMode and posts a token request
 * on the event bus. The SendTokenEvent reply stores the session token and then starts the sign-in
 * for that mode. Email sign-in posts a LoginRequest, and its LoginResponse moves on to the verify
 * screen; Google and Facebook post an OAuthLoginRequest, and its OAuthLoginResponse stores
 * oAuthEmail and finishes the activity. Bus events reach this fragment only between onStart and
 * onStop, and showErrorMessage and resetUI switch the screen between its error and normal states.
 */
package com.zalvevo.park.app.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalvevo.park.OttoPilotApplication;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.GetTokenEvent;
import com.zalvevo.park.api.http.event.SendTokenEvent;
import com.zalvevo.park.api.http.event.SendTokenEventError;
import com.zalvevo.park.api.http.event.ShowRegistrationFragmentEvent;
import com.zalvevo.park.api.http.models.request.LoginRequest;
import com.zalvevo.park.api.http.models.request.OAuthLoginRequest;
import com.zalvevo.park.api.http.models.response.LoginResponse;
import com.zalvevo.park.api.http.models.response.OAuthLoginResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class RegistrationLoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "RegLoginFragment";
    /**
     * The three provider strings are the values loginMode takes and the cases onSendTokenEvent
     * switches on.
     */
    public static final String OAUTH_PROVIDER_FB = "facebook";
    public static final String OAUTH_PROVIDER_GOOGLE = "google";
    public static final String PROVIDER_EMAIL = "email";

    public static final String FB_PUBLIC_PROFILE = "public_profile";
    /**
     * Requested as a Facebook read permission, and also read as the field name from the Graph
     * response in loginWithFaceBook.
     */
    public static final String FB_EMAIL = "email";
    /**
     * Request code passed with the Google sign-in intent; onActivityResult routes only results
     * with this code to handleSignInResult.
     */
    public static final int GOOGLE_SIGNIN_INTENT = 12;

    /**
     * Created in onCreate and fed every activity result, which is how the Facebook login callback
     * learns its outcome.
     */
    CallbackManager callbackManager;
    @Bind(R.id.circle_header_label) TextView mCircleHeaderLabel;
    @Bind(R.id.error_label) TextView mErrorLabel;
    @Bind(R.id.email_edittext) EditText mEmailEditText;
    @Bind(R.id.action_button) Button mActionButton;
    @Bind(R.id.facebook_login_button) View mFacebookLoginButton;
    @Bind(R.id.google_login_button) View mGoogleLoginButton;
    @Bind(R.id.oauth_section) View oAuthSection;
    @Bind(R.id.indeterminate_progress_bar_view) View progressbar;
    /**
     * True from showErrorMessage until resetUI; while it is set, the next login attempt dismisses
     * the error instead of sending a request.
     */
    boolean isShowingError;
    private String loginMode;   // email, Google, Facebook
    /** The Google or Facebook account's address, stored when its OAuth login is accepted. */
    private String oAuthEmail;
    /**
     * Built in onCreate and auto-managed by the host activity; used to create the Google sign-in
     * intent.
     */
    private GoogleApiClient mGoogleApiClient;

    private Bus mBus = BusProvider.getInstance();

    /**
     * Disabling the button and showing the progress bar mark a login as running; the email request
     * itself waits for the SendTokenEvent reply, which calls processLoginAttempt.
     */
    @OnClick(R.id.action_button) public void loginClicked(Button view) {
        ZalveVoCookie.Cookie.clearSession();
        view.setEnabled(false);
        loginMode = PROVIDER_EMAIL;
        progressbar.setVisibility(View.VISIBLE);
        mBus.post(new GetTokenEvent("blah"));
    }

    /**
     * Starts the same way as loginClicked, with Google as the mode; the sign-in screen opens only
     * once the token reply arrives.
     */
    @OnClick(R.id.google_login_button) public void googleLoginClicked(View view) {
        ZalveVoCookie.Cookie.clearSession();
        view.setEnabled(false);
        loginMode = OAUTH_PROVIDER_GOOGLE;
        progressbar.setVisibility(View.VISIBLE);
        mBus.post(new GetTokenEvent("blah"));
    }

    /**
     * Facebook counterpart of the two methods above; the Facebook login starts from
     * onSendTokenEvent.
     */
    @OnClick(R.id.facebook_login_button) public void facebookLoginClicked(View view) {
        ZalveVoCookie.Cookie.clearSession();
        view.setEnabled(false);
        loginMode = OAUTH_PROVIDER_FB;
        progressbar.setVisibility(View.VISIBLE);
        mBus.post(new GetTokenEvent("blah"));
    }

    /**
     * Hands a fixed document address to whichever app handles ACTION_VIEW; no result comes back to
     * this fragment.
     */
    @OnClick(R.id.termsOfUse_TextView) public void termsOfUseClicked(TextView view) {
        String url = "https://www.company.example/asset/pdf/terms-of-use.pdf";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the CallbackManager is created, and both exist
        // before any Facebook login can start.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

        // Asks Google for the account id, an ID token issued for the server client id in
        // resources, and the email; handleSignInResult uses both the token and the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to the activity's lifecycle and reports
        // failures to onConnectionFailed; finishLogin undoes this with stopAutoManage before
        // finishing.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_login, container, false);
        ButterKnife.bind(this, v);

        // Revalidating after every edit keeps the action button enabled only while the text is a
        // valid address.
        TextWatcher emailTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                validateEmailAddress();
            }
        };

        mEmailEditText.addTextChangedListener(emailTextWatcher);
        // Any editor action, such as the keyboard's done key, tries the email login directly;
        // returning false lets the system apply its default handling as well.
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                processLoginAttempt();
                return false;
            }
        });

        // setClipToOutline exists only from Lollipop on, so older devices show the logo unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageView googleLogoImageView = (ImageView) v.findViewById(R.id.google_image);
            googleLogoImageView.setClipToOutline(true);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        // Revalidating here sets the action button to match any text already in the field when the
        // fragment comes back.
        validateEmailAddress();
    }

    @Override public void onStart() {
        super.onStart();
        // Because registration runs in onStart and unregistration in onStop, replies that arrive
        // while the fragment is stopped are not delivered to it.
        mBus.register(this);
    }

    @Override public void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    private void stopAutoManage() {
        if (mGoogleApiClient != null) {
            // stopAutoManage is given the same activity that was passed to enableAutoManage; the
            // null check covers a client that onCreate has not yet built.
            mGoogleApiClient.stopAutoManage(getActivity());
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first, because the Facebook login also
        // returns through this method; only the Google request code is parsed as a sign-in result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGNIN_INTENT) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void finishLogin() {
        stopAutoManage();
        getActivity().finish();
    }

    @Subscribe public void onSendTokenEvent(SendTokenEvent sendTokenEvent) {
        // The token is stored before any branch runs, so it is in place before any sign-in request
        // below is sent.
        ZalveVoCookie.Cookie.updateSessionToken(sendTokenEvent.getToken());
        switch (loginMode) {
            case OAUTH_PROVIDER_GOOGLE:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGNIN_INTENT);
                break;
            case OAUTH_PROVIDER_FB:
                loginWithFaceBook();
                break;
            case PROVIDER_EMAIL:
                processLoginAttempt();
                break;
            default:
                break;
        }
    }

    /** A failed token request ends the sign-in that asked for it, as a failed call does. */
    @Subscribe public void onSendTokenEventError(SendTokenEventError error) {
        mFacebookLoginButton.setEnabled(true);
        mGoogleLoginButton.setEnabled(true);
        progressbar.setVisibility(View.GONE);
        showErrorMessage(getString(R.string.error_api_generic));
    }

    private void loginWithFaceBook() {
        // Starts the Facebook login with both read permissions, then registers the callback that
        // receives the outcome through callbackManager in onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FB_PUBLIC_PROFILE, FB_EMAIL));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(final LoginResult loginResult) {
                Log.i(TAG, "Facebook Login success");
                // If either required permission was denied, the login is undone, the button is
                // re-enabled and no profile request is made.
                Iterator<String> iterator = loginResult.getRecentlyDeniedPermissions().iterator();

                while (iterator.hasNext()) {
                    String permission = iterator.next();
                    if (permission.equals(FB_PUBLIC_PROFILE) || permission.equals(FB_EMAIL)) {
                        Toast.makeText(getActivity(), "Oops, we need access to your email address to continue.", Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance().logOut();
                        mFacebookLoginButton.setEnabled(true);
                        progressbar.setVisibility(View.GONE);
                        return;
                    }
                }

                // Fetches the user's id, name and email asynchronously with the granted access
                // token; the OAuth request is posted only when this completes.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                // optString gives an empty string when the email field is absent,
                                // and a null object leaves oAuthEmail null; in both cases the
                                // login request is still posted.
                                oAuthEmail = object == null ? null : object.optString(FB_EMAIL);
                                mBus.post(new OAuthLoginRequest(OAUTH_PROVIDER_FB, loginResult.getAccessToken().getToken(), response.getRawResponse()));
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancelling only restores the button and hides the progress bar; no error screen is
            // shown.
            @Override public void onCancel() {
                Log.e(TAG, "Facebook Login Cancel");
                mFacebookLoginButton.setEnabled(true);
                progressbar.setVisibility(View.GONE);
            }

            @Override public void onError(FacebookException error) {
                Log.e(TAG, error.toString());
                // Refreshes the cached access token in the background before the user retries.
                AccessToken.refreshCurrentAccessTokenAsync();
                Toast.makeText(getActivity(), "Oops, we had trouble logging you in. Please try again. ", Toast.LENGTH_SHORT).show();
                mFacebookLoginButton.setEnabled(true);
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the action button's enabled state from the current text and returns the same verdict,
     * so callers both update the screen and decide whether to send.
     */
    private boolean validateEmailAddress() {
        boolean isValid = true;
        String userEmail = mEmailEditText.getText().toString();
        if (isEmailValid(userEmail)) {
            mActionButton.setEnabled(true);
        } else {
            mActionButton.setEnabled(false);
            isValid = false;
        }
        return isValid;
    }

    private boolean isEmailValid(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Runs on the token reply in email mode, on the keyboard action and for one failure type of
     * the login response. If an error is showing, the call only dismisses it through resetUI;
     * otherwise a valid address is posted as a LoginRequest, and an invalid one leaves the button
     * disabled by validateEmailAddress.
     */
    void processLoginAttempt() {
        mActionButton.setEnabled(false);
        if (isShowingError) {
            resetUI();
        } else {
            if (validateEmailAddress()) {
                String userEmail = mEmailEditText.getText().toString();
                mBus.post(new LoginRequest(userEmail));
            }
        }
    }

    /**
     * Switches the screen to its error state: the email field and OAuth section are hidden, and
     * the action button becomes an OK button that, through isShowingError, dismisses the error.
     */
    public void showErrorMessage(String errorMessage) {
        mCircleHeaderLabel.setText(getString(R.string.oops));
        mErrorLabel.setVisibility(View.VISIBLE);
        mErrorLabel.setText(errorMessage);
        oAuthSection.setVisibility(View.GONE);
        // Clearing the text fires the email watcher, which disables the action button, so
        // re-enabling the button has to come after this step.
        if (mEmailEditText.length() > 0) {
            TextKeyListener.clear(mEmailEditText.getText());
        }
        mEmailEditText.setVisibility(View.GONE);
        mActionButton.setEnabled(true);
        mActionButton.setText(getString(R.string.ok));
        isShowingError = true;
    }

    /**
     * Restores the normal screen; the action button stays disabled until the watcher sees a valid
     * address.
     */
    public void resetUI() {
        mCircleHeaderLabel.setText(getString(R.string.welcome));
        mErrorLabel.setVisibility(View.GONE);
        oAuthSection.setVisibility(View.VISIBLE);
        mEmailEditText.setVisibility(View.VISIBLE);
        mEmailEditText.requestFocus();
        mActionButton.setEnabled(false);
        mActionButton.setText(getString(R.string.next));
        isShowingError = false;
    }

    public void nextClicked() {
        // Asks over the bus for the verify screen to be shown after a successful email login.
        mBus.post(new ShowRegistrationFragmentEvent(ShowRegistrationFragmentEvent.VERIFY_FRAGMENT));
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // The Google button is re-enabled before branching, so each outcome leaves it usable; on
        // success the progress bar stays up until onOAuthLoginResponse hides it.
        mGoogleLoginButton.setEnabled(true);

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Without an ID token there is nothing to send to the server, so the login stops with
            // a message.
            if (acct.getIdToken() != null) {
                oAuthEmail = acct.getEmail();
                mBus.post(new OAuthLoginRequest(OAUTH_PROVIDER_GOOGLE, acct.getIdToken(), "Raw response"));
            } else {
                Toast.makeText(getActivity(), "Oops, we couldn't get your token from google. ", Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "Result: " + result.getStatus());
            progressbar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Oops, we had trouble logging you in. Please try again. ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Subscribe public void onLoginResponse(LoginResponse loginResponse) {
        // The button and progress bar are restored before any check, so even a reply that is
        // otherwise ignored ends the running state.
        mActionButton.setEnabled(true);
        progressbar.setVisibility(View.GONE);
        final Throwable throwable = loginResponse.getThrowable();
        if (throwable != null) {
            // getString needs an attached fragment, so a failed reply that arrives after the
            // fragment is detached is dropped.
            if (!isAdded()) {
                return;
            } else {
                mActionButton.setEnabled(true);
                showErrorMessage(getString(R.string.error_api_generic));
                return;
            }
        }
        String typeID = loginResponse.getTypeID();
        // getSuccess may be null, so it is checked before unboxing; success also needs one
        // specific type ID, and any other is only logged.
        if (loginResponse.getSuccess() != null && loginResponse.getSuccess()) {
            if (typeID != null && typeID.equals("60a99914-3f5c-4b65-b4c3-272f31ecf534")) {
                OttoPilotApplication.setStoredEmailAddress(getContext(), mEmailEditText.getText().toString());
                nextClicked();
            } else {
                Log.e(TAG, "Unexpected TypeId: ");
            }
        } else {
            // A failure with no type ID shows nothing beyond the restored button and hidden
            // progress bar.
            if (typeID != null) {
                switch (typeID) {
                    case "530840f9-3303-438e-80b2-20e3ff839672":
                        // The server's text is shown with its double quotes removed, so content
                        // that arrives wrapped in quotes, like "Bad", is shown as Bad.
                        showErrorMessage(loginResponse.getContent().replace("\"", ""));
                        break;
                    case "76af4585-914d-4287-b3b1-233ed6168f9e":
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                    case "97551223-032a-470e-80ef-a8d356d2b091":
                        // This failure type sends the email login again through
                        // processLoginAttempt.
                        processLoginAttempt();
                        break;
                    case "4668db4c-1347-4325-8c63-1a8784e7545d":
                        Log.e(TAG, "Invalid Token");
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                    default:
                        Log.e(TAG, "Unknown error");
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                }
            }
        }
    }

    /**
     * Mirrors onLoginResponse for Google and Facebook, except that success stores oAuthEmail and
     * closes the activity instead of moving to the verify screen, and no failure type retries.
     */
    @Subscribe public void onOAuthLoginResponse(OAuthLoginResponse loginResponse) {
        mFacebookLoginButton.setEnabled(true);
        mGoogleLoginButton.setEnabled(true);
        progressbar.setVisibility(View.GONE);
        final Throwable throwable = loginResponse.getThrowable();
        if (throwable != null) {
            if (!isAdded()) {
                return;
            } else {
                mActionButton.setEnabled(true);
                showErrorMessage(getString(R.string.error_api_generic));
                return;
            }
        }
        String typeID = loginResponse.getTypeID();
        if (loginResponse.getSuccess() != null && loginResponse.getSuccess()) {
            if (typeID != null && typeID.equals("60a99914-3f5c-4b65-b4c3-272f31ecf534")) {
                OttoPilotApplication.setStoredEmailAddress(getContext(), oAuthEmail);
                finishLogin();
            } else {
                Log.e(TAG, "Unexpected TypeId: ");
            }
        } else {
            if (typeID != null) {
                switch (typeID) {
                    case "530840f9-3303-438e-80b2-20e3ff839672":
                        showErrorMessage(loginResponse.getContent().replace("\"", ""));
                        break;
                    case "76af4585-914d-4287-b3b1-233ed6168f9e":
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                    case "4668db4c-1347-4325-8c63-1a8784e7545d":
                        Log.e(TAG, "Invalid Token");
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                    default:
                        Log.e(TAG, "Unknown error");
                        showErrorMessage(getString(R.string.error_user_generic));
                        break;
                }
            }
        }
    }

}
