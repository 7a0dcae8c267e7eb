package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.MainTabsProvider;

/**
 * Gives the tabs of the main screen.
 */
public interface MainTabsFactory {

    MainTabsProvider getMainTabs();
}
