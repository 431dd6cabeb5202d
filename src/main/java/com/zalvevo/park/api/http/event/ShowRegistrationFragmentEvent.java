/*
 * Carries a fragment name. SETUP_FRAGMENT and VERIFY_FRAGMENT are the defined names, but the
 * constructor stores any string without checking it.
 */
package com.zalvevo.park.api.http.event;

public class ShowRegistrationFragmentEvent {
    public static final String SETUP_FRAGMENT = "setup";
    public static final String VERIFY_FRAGMENT = "verify";

    private String fragmentName;

    public ShowRegistrationFragmentEvent(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public String getFragmentName() {
        return fragmentName;
    }
}
