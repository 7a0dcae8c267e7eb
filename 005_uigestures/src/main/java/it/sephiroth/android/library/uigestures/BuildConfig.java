package it.sephiroth.android.library.uigestures;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");

	public final static String APPLICATION_ID = "it.sephiroth.android.library.uigestures";
	public final static String BUILD_TYPE = "release";
	public final static String FLAVOR = "";
	public final static int VERSION_CODE = 1;
	public final static String VERSION_NAME = "1.2.6";
}
