package com.zalvevo.park.api.http.bus;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto bus of the process, on which screens, services and ZalveVoApiManager exchange
 * requests and replies. Every caller posts on the main thread (Retrofit delivers its callbacks there
 * and the socket and speech services hand their posts to the main looper first), so the bus keeps
 * Otto's default main-thread enforcement.
 */
public final class BusProvider {
    private static Bus sBus = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return sBus;
    }
}
