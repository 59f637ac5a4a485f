// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) ImageMetadata, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.metadata;

import com.microblink.image.Image;

public class ImageMetadata extends Metadata {

    private Image image;

    public Image getImage() {
        return image;
    }
}
