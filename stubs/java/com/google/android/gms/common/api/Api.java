package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api, not the real library: names one service a
 * GoogleApiClient is built with; O is the type of the options given with it in
 * {@link GoogleApiClient.Builder#addApi(Api, Object)}.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
