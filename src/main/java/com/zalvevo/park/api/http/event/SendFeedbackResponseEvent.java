package com.zalvevo.park.api.http.event;

/**
 * Result of sending feedback: true when the server accepted it, false when the call failed.
 */
public class SendFeedbackResponseEvent {
    private boolean success;

    public SendFeedbackResponseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
