// Stand-in for the native detector handle cvlib.zcard.ZPassport, which is not served anywhere: only the members GreenLight's code calls.
package cvlib.zcard;

/**
 * Handle of the native auto-detector, passed with an already-cropped buffer. Nothing in the
 * stand-in detects automatically, so it holds no crop: b() and c() (crop width and height) are 0.
 */
public class ZPassport {

    /** Crop width. */
    public int b() {
        return 0;
    }

    /** Crop height. */
    public int c() {
        return 0;
    }
}
