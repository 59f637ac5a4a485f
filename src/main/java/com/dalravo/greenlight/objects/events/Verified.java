/*
 * Wraps one boolean match flag that starts false until setMatch changes it.
 */
package com.dalravo.greenlight.objects.events;

public class Verified {

    boolean match;

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
