// Stand-in for Urban Airship (push), which no registry serves: only the members GreenLight calls.
package com.urbanairship;

/** Keeps the notifications switch; GreenLight never names this type. */
public class PushManager {

    private boolean userNotificationsEnabled;

    PushManager() {
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}
