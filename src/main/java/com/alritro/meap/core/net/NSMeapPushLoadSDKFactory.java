/*
 * Chooses the push-service implementation from the meap_push_type config key and records the
 * chosen short code in the public static type field. Each call to getNSMeapPushLoadSDKIntance
 * reads the config again and builds a new instance. Callers that need one shared SDK object must
 * keep the returned reference themselves.
 */
package com.alritro.meap.core.net;

import android.content.Context;

import com.alritro.meap.core.net.bdpush.NSMeapBDPushLoadSDK;
import com.alritro.meap.core.net.jpush.NSMeapJGPushLoadSDK;
import com.alritro.meap.core.net.push.NSMeapPNPushLoadSDK;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.config.NSMeapPropertiesConfig;

/**   
 * @Description : 工厂模式加载推送通知类
 */
public class NSMeapPushLoadSDKFactory {

    /**
     * Holds the instance most recently returned, and is overwritten on every call.
     */
    private static NSMeapInterfacePushLoadSDK mPushSDK = null;

    /**
     * 推送通知的类型
     */
    public static String type = "";

    /**
     * 获取加载推送通知的sdk实例
     * @param context 上下文
     * @return 返回实例，若没有配置或配置错误默认为和信推送
     */
    public static NSMeapInterfacePushLoadSDK getNSMeapPushLoadSDKIntance(
            Context context) {
        // Cleared first, so the block below runs on every call.
        mPushSDK = null;
        if (mPushSDK == null) {
            NSMeapPropertiesConfig nsMeapPropertiesConfig = NSMeapPropertiesConfig.getPropertiesConfig(context);
            // 获取具体类型推送的类型
            String pushType = nsMeapPropertiesConfig.getString("meap_push_type", "pn").trim(); // 若无配置则默认pn

            // Because of the trim, " jg " selects jg. The match is case-sensitive, so "JG" goes to
            // the final else branch.
            if (pushType.equals("pn")) { // 和信推送
                type = "pn";
                mPushSDK = new NSMeapPNPushLoadSDK();
                NSMeapLogger.d(":::和信推送启动-------");
            } else if (pushType.equals("jg")) { // 极光推送配置
                type = "jg";
                mPushSDK = new NSMeapJGPushLoadSDK();
                NSMeapLogger.d(":::极光推送启动-------");
            } else if (pushType.equals("bd")) { // 百度推送配置
                type = "bd";
                mPushSDK = new NSMeapBDPushLoadSDK();
                NSMeapLogger.d(":::百度推送启动-------");
            } else { // 没有配置按照和信
                type = "pn";
                mPushSDK = new NSMeapPNPushLoadSDK();
                NSMeapLogger.e(":::不支持的推送类型-------");
            }
        }

        return mPushSDK;
    }

}
