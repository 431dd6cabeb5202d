/*
 * Request body that fills Token from ZalveVoCookie.Cookie's session token at the moment it is
 * constructed.
 */
package com.zalvevo.park.api.http.models;

import com.zalvevo.park.api.http.ZalveVoCookie;

public class PostRequest {
    String Token = "";

    public PostRequest() {
        Token = ZalveVoCookie.Cookie.getSessionToken();
    }
}
