package com.zalvevo.park.api.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Insert the session cookie on every request, if it's present
 */
public class ZalveVoRequestInterceptor implements Interceptor {
    private final static String TAG = "REQUEST";

    /**
     * Adds the session cookie as "q=<value>" when one is stored; with an empty cookie the request
     * goes out unchanged.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Log.i(TAG, "API_URL: https://www.parking-service.example:443/api/");

        Request.Builder b = chain.request().newBuilder();

        // Throws a NullPointerException if ZalveVoCookie.SetupCookie has not run yet.
        if( ZalveVoCookie.Cookie.isSessionCookieSet() ) {
            b.addHeader("Cookie", String.format("q=%s", ZalveVoCookie.Cookie.getSessionCookie()));
        }

        return chain.proceed(b.build());
    }
}
