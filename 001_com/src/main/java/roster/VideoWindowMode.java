/*
 * Lists three video window modes, each holding a fixed integer code.
 */
package roster;

public enum VideoWindowMode {
    kAVVideoWindowModeNormal(0),
    kAVVideoWindowModePresenting(1),
    kAVVideoWindowModeThumbs(2);

    private int value;

    VideoWindowMode(int type) {
        value = type;
    }
}
