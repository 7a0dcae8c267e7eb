package app.binder.share;

/**
 * Where a voice message row or comment stands: at rest, fetching its audio, or playing it.
 */
public enum AudioState {
    NORMAL,
    DOWNLOAD,
    PLAYING
}
