// Stand-in for the ID SDK's NorrilinErrorListener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

public interface NorrilinErrorListener {
    void didFailWithError(int errorCode, String errorMessage);
}
