package com.zalvevo.park;

/**
 * Permission name strings, each scoped under the package name com.zalvevo.park.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalvevo.park.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.zalvevo.park.permission.MAPS_RECEIVE";
    }
}
