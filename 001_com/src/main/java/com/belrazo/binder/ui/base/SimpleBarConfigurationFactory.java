package com.belrazo.binder.ui.base;

/**
 * Implemented by fragments that configure the host's title bar. The host passes whether the
 * fragment is the root of its stack, so the left button can be a back button or not.
 */
public interface SimpleBarConfigurationFactory {

    SimpleBarConfiguration getBarConfiguration(boolean isRoot);
}
