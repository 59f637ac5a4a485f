// Stand-in for the ID SDK's NetworkListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.util;

public interface NetworkListener {
    void networkRequestCompleted(String result, int code);
}
