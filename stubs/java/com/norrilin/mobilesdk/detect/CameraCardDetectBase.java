// Stand-in for the ID SDK's CameraCardDetectBase, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

public interface CameraCardDetectBase {
    void setHoldSteadyTextVisibility(int visibility);
}
