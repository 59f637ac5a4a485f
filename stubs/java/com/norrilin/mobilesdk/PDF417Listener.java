// Stand-in for the ID SDK's PDF417Listener, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;

public interface PDF417Listener {
    void onBarcodeTimeOut(CameraPDF417 cameraPdf417);
}
