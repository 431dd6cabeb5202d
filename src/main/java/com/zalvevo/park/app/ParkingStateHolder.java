/*
 * Holds the current parking flow state as a string. It calls its one listener only when setState
 * receives a different value, so repeated calls with the same state are ignored.
 */
package com.zalvevo.park.app;

public class ParkingStateHolder {
    public interface StateChangeListener {
        void stateChanged(String state);
    }
    private StateChangeListener stateChangeListener;
    public static final String FOUND_SPOT = "FOUND_SPOT";
    public static final String NAVIGATE_PROMPT = "NAVIGATE_PROMPT";
    public static final String PARK_HERE = "PARK_HERE";
    public static final String CANCEL_FIND_SPOT = "CANCEL_FIND_SPOT";
    public static final String CANCELLING_FOUND_SPOT = "CANCELLING_FOUND_SPOT";
    public static final String NONE = "NONE";


    /**
     * Empty at first, so the first setState with any named state, NONE included, notifies the
     * listener.
     */
    private String state = "";
    public ParkingStateHolder(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setState(String state) {
        if (!this.state.equals(state)) {
            this.state = state;
            stateChangeListener.stateChanged(state);
        }
    }
}
