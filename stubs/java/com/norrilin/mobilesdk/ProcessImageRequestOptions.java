// Stand-in for the ID SDK's ProcessImageRequestOptions, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/** Shared, mutable options of an image-processing request; the controller puts them in the URL. */
public class ProcessImageRequestOptions {

    private static final ProcessImageRequestOptions INSTANCE = new ProcessImageRequestOptions();

    public boolean autoDetectState;
    public int stateID;
    public boolean reformatImage;
    public int reformatImageColor;
    public int DPI;
    public boolean cropImage;
    public boolean faceDetec;
    public boolean signDetec;
    public int imageSource;
    public int iRegion;
    public int norrilinCardType;

    private ProcessImageRequestOptions() {
    }

    public static ProcessImageRequestOptions getInstance() {
        return INSTANCE;
    }
}
