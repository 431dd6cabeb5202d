package com.zalvevo.park.api.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ZalveVoCookie {
    private static final String TAG = "QKIE";

    private String mSessionCookie = "";
    private String mSessionToken = "";

    /**
     * Holds the single shared instance; it stays null until SetupCookie runs, and both
     * interceptors dereference it on every request and response.
     */
    public static ZalveVoCookie Cookie = null;

    private static final String SESSION_NAME = "ZALVEVO_SESSION";
    private static final String COOKEY = "COOKEY";
    private static final String TOKEN = "TOKEN";

    private Context mParentContext = null;

    /**
     * Only the first call creates the instance, so later calls with another Context keep the first
     * one.
     */
    public static void SetupCookie(Context c) {
        if (ZalveVoCookie.Cookie == null) {
            ZalveVoCookie.Cookie = new ZalveVoCookie(c);
        }
    }

    /**
     * Reads the stored cookie and token at once, so values saved by an earlier run are available
     * before any request is sent.
     */
    public ZalveVoCookie(Context c) {
        super();
        Log.d(TAG, "QCookie constructor");
        this.mParentContext = c;
        loadSessionFromPreferences();
    }

    /**
     * Fetch the session cookie from memory
     * @return String value of the current session cookie
     */
    public String getSessionCookie() {
        Log.d(TAG, "Fetching session cookie");
        return mSessionCookie;
    }

    public String getSessionToken() {
        Log.d(TAG, "Fetching session token");
        return mSessionToken;
    }

    /**
     * Writes to storage straight away; returns false if the preferences commit fails, while the
     * in-memory value has already changed.
     */
    public boolean updateSessionCookie(String newSessionCookie) {

        Log.d(TAG, "Update session cookie");
        mSessionCookie = newSessionCookie;
        return flushSessionToPreferences();
    }

    public boolean updateSessionToken(String newSessionToken) {

        Log.d(TAG, "Update session token");
        mSessionToken = newSessionToken;
        return flushSessionToPreferences();
    }

    /**
     * @return boolean true if preferences successfully cleared
     */
    public boolean clearSession() {
        Log.d(TAG, "Clearing existing session cookie");
        this.mSessionCookie = "";
        this.mSessionToken = "";
        return flushSessionToPreferences();
    }

    /**
     * Write the current data for the session cookie/token to storage
     * @return bool true if session successfully flushed to disk
     */
    public boolean flushSessionToPreferences() {
        Log.d(TAG, "Flushing existing session cookie to prefs");
        SharedPreferences settings = mParentContext.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();

        e.putString(COOKEY, this.mSessionCookie);
        e.putString(TOKEN, this.mSessionToken);

        // commit is synchronous, so this blocks the calling thread until the write finishes.
        return e.commit();
    }

    /**
     * Load session stored in shared preferences
     */
    public void loadSessionFromPreferences() {
        Log.d(TAG, "Loading existing session cookie from prefs");
        SharedPreferences settings = mParentContext.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
        // A missing key loads as an empty string, which the isSet checks treat as absent; neither
        // field is ever null after loading.
        this.mSessionCookie = settings.getString(COOKEY, "");
        this.mSessionToken = settings.getString(TOKEN, "");
    }

    /**
     * Throws if the cookie was set to null, because it calls length without a null check.
     */
    public boolean isSessionCookieSet() {
        return this.mSessionCookie.length() > 0;
    }

    public boolean isSessionTokenSet() {
        return this.mSessionToken.length() > 0;
    }

    /**
     * Are both the session cookie and the session token active? A valid session is defined as having
     * both a valid session cookie and a valid device token assigned to the server, else we can't do
     * certain actions
     * @return boolean true if valid session token/cookie present
     */
    public boolean isSessionSet() {
        return this.isSessionCookieSet() && this.isSessionTokenSet();
    }


}
