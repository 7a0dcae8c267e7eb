/*
 * Lazily creates one MapLocationProvider per factory instance and returns that same provider on
 * every later call, using double-checked locking.
 */
package app.location2;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

public class LocationServiceFactoryImpl implements LocationServiceFactory {
    /**
     * volatile, so a thread that reads a non-null value also sees the fully built provider.
     */
    private volatile LocationServiceProvider provider;

    @Override
    public LocationServiceProvider getLocationProvider() {
        if (provider == null) {
            synchronized (MapLocationProvider.class) {
                if (provider == null) {
                    provider = new MapLocationProvider();
                }
            }
        }
        return provider;
    }
}
