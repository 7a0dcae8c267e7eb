package com.belrazo.binder.ui.page;

/**
 * Holds the factory that makes page views; the SDK sets one that knows location pages.
 */
public final class PageContainerProvider {

    private static BasePageContainerFactory factory = new BasePageContainerFactory();

    private PageContainerProvider() {
    }

    public static BasePageContainerFactory getPageContainerFactory() {
        return factory;
    }

    public static void setPageContainerFactory(BasePageContainerFactory pageContainerFactory) {
        factory = pageContainerFactory != null ? pageContainerFactory : new BasePageContainerFactory();
    }
}
