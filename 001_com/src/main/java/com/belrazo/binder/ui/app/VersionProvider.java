package com.belrazo.binder.ui.app;

/**
 * The app's version as shown and reported.
 */
public interface VersionProvider {

    String getVersionName();

    int getVersionCode();
}
