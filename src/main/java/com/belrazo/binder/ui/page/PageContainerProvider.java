/*
 * Holds the page container factory shared by the process, creating a PageContainerFactory with
 * double-checked locking on first request unless one was set beforehand.
 */
package com.belrazo.binder.ui.page;

/**
 * <p/>
 * Page Container Provider
 * </p>
 */
public class PageContainerProvider {
    private static final String TAG = PageContainerProvider.class.getSimpleName();

    private static AbsPageContainerFactory factory = null;

    private PageContainerProvider() {

    }

    public static AbsPageContainerFactory getPageContainerFactory() {
        if (factory == null) {
            synchronized (PageContainerProvider.class) {
                if (factory == null) {
                    factory = new PageContainerFactory();
                }
            }
        }

        return factory;
    }

    /**
     * Replaces the factory without locking; passing null makes the next request create the default
     * again.
     */
    public static void setPageContainerFactory(AbsPageContainerFactory factory) {
        PageContainerProvider.factory = factory;
    }
}
