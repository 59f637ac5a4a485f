// Stand-in for the barcode engine's (com.microblink, native PDF417 scanner) Metadata, which is not served anywhere: only the members GreenLight's code calls.
package com.microblink.metadata;

/** Base type of the metadata the scanner reports; the stand-in engine reports none. */
public abstract class Metadata {
}
