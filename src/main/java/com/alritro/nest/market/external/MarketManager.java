/*
 * Gives outside callers one shared MarketManager and, through it, one lazily created IMarketCIImp
 * behind the IMarketCI interface.
 */
package com.alritro.nest.market.external;

/**
 * Description 外部调用类
 *
 * @see #getMarketCI()
 *
 */
public class MarketManager {
    private static MarketManager manager;

    private IMarketCI ci;

    private MarketManager() {
        super();
    }

    /**
     * Description 单例模式
     */
    public static MarketManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check under the
        // class lock stops two first callers from each creating one; getMarketCI guards its
        // IMarketCIImp the same way.
        if (manager == null) {
            synchronized (MarketManager.class) {
                if (manager == null) {
                    manager = new MarketManager();
                }
            }
        }
        return manager;
    }

    /**
     * Description 获取外部调用接口
     *
     * @see IMarketCI
     * @see IMarketCIImp
     */
    public IMarketCI getMarketCI() {
        if (ci == null) {
            synchronized (MarketManager.class) {
                if (ci == null) {
                    ci = new IMarketCIImp();
                }
            }
        }
        return ci;
    }

}
