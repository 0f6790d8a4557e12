/*
 * Callback contract for a loaded list of apps, or for a failure with no detail.
 */
package com.alritro.nest.home.view;

import com.alritro.nest.market.bean.AppBean;

import java.util.List;

public interface RecyclerMarketCategoryFragmentView {
    void getAppListSuccess(List<AppBean> list);
    void getAppListFailure();
}
