package com.belrazo.binder.ui.base;

/**
 * Implemented by fragments that bring their own bottom bar into the host activity.
 */
public interface SimpleBottomBarConfigurationFactory {

    SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRoot);
}
