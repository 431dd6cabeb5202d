package com.zalvevo.park.api.http;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Look for session cookie changes to indicate invalid session tokens  or session cookies
 */
public class ZalveVoResponseInterceptor implements Interceptor {

    /**
     * Scans every Set-Cookie header on the response and keeps the stored session in step with the
     * server's "q" cookie.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response original = chain.proceed(chain.request());

        // logout if we detect the session cookie has been cleared or reset
        if( !original.headers("Set-Cookie").isEmpty() ) {
            List<String> values =  original.headers("Set-Cookie");

            for(String cookieString : values) {
                Log.d("RESP", "Got a cookie");
                // Cookies with other names are ignored.
                if( cookieString.startsWith("q=") ) {
                    // The value runs from "q=" to the first semicolon; the attributes after it
                    // are not part of it.
                    String cookieValue = cookieString.replaceFirst("^q=", "").split(";")[0].trim();

                    // An empty value clears the token too, not only the cookie.
                    if( cookieValue.equals("") ) {
                        // a blank cookie = logout action
                        ZalveVoCookie.Cookie.clearSession();
                    } else {
                        // otherwise, we have logged in
                        ZalveVoCookie.Cookie.updateSessionCookie(cookieValue);
                    }

                }
            }
        }

        return original;
    }
}
