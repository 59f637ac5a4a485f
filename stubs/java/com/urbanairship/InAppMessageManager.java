// Stand-in for Urban Airship (push), which no registry serves: only the members GreenLight calls.
package com.urbanairship;

/** Keeps the in-app message delay; GreenLight never names this type. */
public class InAppMessageManager {

    private long autoDisplayDelayMillis;

    InAppMessageManager() {
    }

    public void setAutoDisplayDelay(long millis) {
        autoDisplayDelayMillis = millis;
    }
}
