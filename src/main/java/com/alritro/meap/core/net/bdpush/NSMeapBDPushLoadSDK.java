/*
 * Adapts the Baidu push SDK to NSMeapInterfacePushLoadSDK. A handler given to loadPushSDK or
 * regestPNHandler is stored statically on BDPushMessageReceiver, and loadPushSDK starts the
 * service with the api_key read from app meta-data through Utils.
 */
package com.alritro.meap.core.net.bdpush;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.alritro.meap.core.util.NSMeapLogger;

/**   
 * @Description : 百度推送通知类
 */
public class NSMeapBDPushLoadSDK implements NSMeapInterfacePushLoadSDK {

    @Override
    public void loadPushSDK(Context context, Handler handler) {
        BDPushMessageReceiver.setPnHandler(handler);
        PushManager.startWork(context, 0, Utils.getMetaValue(context, "api_key"));
        NSMeapLogger.i("bdpush.............init");
    }

    /**
     * The service is already started in loadPushSDK, so this call does nothing here.
     */
    @Override
    public void startPushSDK(Context context) {
    }

    @Override
    public void regestPNHandler(Handler handler) {
        BDPushMessageReceiver.setPnHandler(handler);
    }

    @Override
    public boolean isHandlerRest() {
        // Becomes true once a non-null handler is set through either method.
        return (BDPushMessageReceiver.pnHandler != null);
    }

}
