package com.alritro.nest.search.external;

public class SearchManager {

    private static SearchManager manager;

    private ISearchCIImp ci;

    /**
     * Creates the instance on the first call and returns that cached instance afterwards.
     */
    public static SearchManager getInstance() {
        if (manager != null) {
            return manager;
        }
        synchronized (SearchManager.class) {
            manager = new SearchManager();
        }
        return manager;
    }

    /**
     * Same lazy creation for the search implementation, reused on later calls.
     */
    public ISearchCIImp getSearchCI() {
        if (ci != null) {
            return ci;
        }
        synchronized (ISearchCIImp.class) {
            ci = new ISearchCIImp();
        }
        return ci;
    }

}
