package app.bitmap;

/**
 * Base of the static image helpers of this package; they are not instantiated.
 */
public abstract class ImageUtilBase {

    protected ImageUtilBase() {
    }
}
