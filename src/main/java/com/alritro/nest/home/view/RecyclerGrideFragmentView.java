/*
 * Callback contract for a loaded list of app types, or for a failure with no detail.
 */
package com.alritro.nest.home.view;

import com.alritro.nest.market.bean.AppTypeBean;

import java.util.List;

public interface RecyclerGrideFragmentView {
 void getAppListTypeSuccess(List<AppTypeBean> list);
 void getAppListTypeFailure();
}
