package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Gives the map and places service the location screens use.
 */
public interface LocationServiceFactory {

    LocationServiceProvider getLocationProvider();
}
