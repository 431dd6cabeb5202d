/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook): the fragment hands every
 * activity result to it, and it passes the results of request codes registered with it (the
 * sign-in of LoginManager) to their handlers.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /**
     * Handles the result of one request code.
     */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Used by LoginManager.registerCallback; a later registration for the same code replaces the
     * earlier one.
     */
    public void registerHandler(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /**
     * Passes the result to the handler registered for its request code. False when none is, so
     * the caller can treat the result as its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
