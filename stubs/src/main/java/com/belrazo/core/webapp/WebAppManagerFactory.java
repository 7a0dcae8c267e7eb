/*
 * Stand-in for the maker's core SDK (web apps: subscription channels and the embedded app); not the real SDK.
 */
package com.belrazo.core.webapp;

public final class WebAppManagerFactory {

    private static final WebAppManagerFactory INSTANCE = new WebAppManagerFactory();

    private final SortedSubscriptionAppManager mSubscriptionAppManager = new SortedSubscriptionAppManager();
    private final WebAppManager mEmbeddedAppManager = new WebAppManager();

    private WebAppManagerFactory() {
    }

    public static WebAppManagerFactory getInstance() {
        return INSTANCE;
    }

    public SortedSubscriptionAppManager getSortedSubscriptionAppManager() {
        return mSubscriptionAppManager;
    }

    public WebAppManager getEmbeddedAppManager() {
        return mEmbeddedAppManager;
    }
}
