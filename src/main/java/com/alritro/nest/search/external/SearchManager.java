/*
 * Holds one lazily created SearchManager and, through it, one ISearchCIImp. Each is built by
 * double-checked locking on a volatile field, so that after the first call the same object is
 * returned without taking a lock.
 */
package com.alritro.nest.search.external;

public class SearchManager {

    private static volatile SearchManager manager;

    private volatile ISearchCIImp ci;

    public static SearchManager getInstance() {
        if (manager != null) {
            return manager;
        }
        synchronized (SearchManager.class) {
            if (manager == null) {
                manager = new SearchManager();
            }
        }
        return manager;
    }

    public ISearchCIImp getSearchCI() {
        if (ci != null) {
            return ci;
        }
        // The lock for the search implementation is the ISearchCIImp class object, not the one
        // used by getInstance.
        synchronized (ISearchCIImp.class) {
            if (ci == null) {
                ci = new ISearchCIImp();
            }
        }
        return ci;
    }

}
