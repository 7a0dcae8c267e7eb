package com.belrazo.binder.ui.app;

/**
 * Gives the app's version.
 */
public interface AppVersionFactory {

    VersionProvider getVersionProvider();
}
