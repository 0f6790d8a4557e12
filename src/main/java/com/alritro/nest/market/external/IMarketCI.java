package com.alritro.nest.market.external;

import android.app.Activity;

/**
 * Description 接口
 * 外部调用打开应用方法
 * */
public interface IMarketCI {
    /**
     * Description 打开应用市场应用方法
     *
     * @param context 上下文
     * @param appKey
     * @param title
     */
    void openApp(Activity context, String appKey, String title);
}
