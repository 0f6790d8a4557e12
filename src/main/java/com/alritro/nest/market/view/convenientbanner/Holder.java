package com.alritro.nest.market.view.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * 轮播页视图持有者：创建页面视图并按数据刷新
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
