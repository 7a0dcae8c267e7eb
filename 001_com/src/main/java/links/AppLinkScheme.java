package links;

/**
 * The URI scheme of links that open a place in the app ("scheme://..."); chat text matches links
 * of this scheme. It is the application's package name, which the manifest declares.
 */
public final class AppLinkScheme {

    public static final String SCHEME = "com.belrazo.binder";

    private AppLinkScheme() {
    }
}
