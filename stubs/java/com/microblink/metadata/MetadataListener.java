// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) MetadataListener, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.metadata;

public interface MetadataListener {
    void onMetadataAvailable(Metadata metadata);
}
