// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) MetadataSettings, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.metadata;

/** Which metadata the scanner should report. */
public class MetadataSettings {

    private boolean detectionMetadataAllowed;
    private ImageMetadataSettings imageMetadataSettings;

    public void setDetectionMetadataAllowed(boolean allowed) {
        detectionMetadataAllowed = allowed;
    }

    public void setImageMetadataSettings(ImageMetadataSettings settings) {
        imageMetadataSettings = settings;
    }

    public static class ImageMetadataSettings {

        private boolean successfulScanFrameEnabled;

        public void setSuccessfulScanFrameEnabled(boolean enabled) {
            successfulScanFrameEnabled = enabled;
        }
    }
}
