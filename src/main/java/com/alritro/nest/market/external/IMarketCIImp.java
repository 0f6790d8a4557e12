/*
 * Implements the external open-app entry point by handing the activity, app key and title
 * unchanged to QROpenAppUtil.openAppFromQR.
 */
package com.alritro.nest.market.external;

import android.app.Activity;

import com.alritro.nest.market.utils.QROpenAppUtil;

/**
 * Description 外部打开应用接口实现类
 * 打开时需要判断和处理因各种处理的打开逻辑
 *
 */
public class IMarketCIImp implements IMarketCI {

    @Override
    public void openApp(Activity context, String appKey, String title) {
        // 处理打开应用的逻辑
        QROpenAppUtil.openAppFromQR(context, appKey, title);
    }
}
