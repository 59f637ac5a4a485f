// Stand-in for Urban Airship (push), which no registry serves: only the members GreenLight calls.
package com.urbanairship;

/**
 * One shared instance, returned at once (there is no take-off to wait for). It keeps the values
 * GreenLight sets and sends nothing.
 */
public class UAirship {

    private static final UAirship SHARED = new UAirship();

    private final InAppMessageManager inAppMessageManager = new InAppMessageManager();
    private final PushManager pushManager = new PushManager();

    private UAirship() {
    }

    public static UAirship shared() {
        return SHARED;
    }

    public InAppMessageManager getInAppMessageManager() {
        return inAppMessageManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
