// Stands in for MaterialRefreshLayout's listener: onRefresh after a pull down, onRefreshLoadMore after a pull up.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
