// Stand-in for the ID SDK's BackgroundStateListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/**
 * The camera screens call the timer methods from onPause/onResume. Nothing in GreenLight reads a
 * result from it, so the stand-in keeps no timer and does nothing.
 */
public final class BackgroundStateListener {

    private static final BackgroundStateListener INSTANCE = new BackgroundStateListener();

    private BackgroundStateListener() {
    }

    public static BackgroundStateListener getInstance() {
        return INSTANCE;
    }

    public void startActivityTransitionTimer() {
    }

    public void stopActivityTransitionTimer() {
    }
}
