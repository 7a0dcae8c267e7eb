/*
 * Hands out one HomeTabsProvider per factory instance, created on the first getMainTabs call with
 * double-checked locking.
 */
package maintabs;

import com.belrazo.binder.ui.app.MainTabsFactory;
import com.belrazo.binder.ui.home.HomeTabsProvider;
import com.belrazo.binder.ui.provider.MainTabsProvider;

public class MainTabsFactoryImpl implements MainTabsFactory {
    /**
     * Being volatile, a provider written inside the lock is visible to callers that read the field
     * without taking the lock.
     */
    private volatile MainTabsProvider mainTabsProvider;

    public MainTabsFactoryImpl() {
    }

    @Override
    public MainTabsProvider getMainTabs() {
        // Created lazily once. The lock is HomeTabsProvider's class, which every factory
        // instance shares.
        if (this.mainTabsProvider == null) {
            synchronized (HomeTabsProvider.class) {
                if (this.mainTabsProvider == null) {
                    this.mainTabsProvider = new HomeTabsProvider();
                }
            }
        }

        return this.mainTabsProvider;
    }
}
