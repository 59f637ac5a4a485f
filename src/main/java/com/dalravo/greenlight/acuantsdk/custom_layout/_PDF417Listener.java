/*
 * Callback for when a PDF417 barcode camera times out; receives that camera.
 */
package com.dalravo.greenlight.acuantsdk.custom_layout;

public interface _PDF417Listener
{
    public void onBarcodeTimeOut(_CameraPDF417 cameraPDF417);
}
