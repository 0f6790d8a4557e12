package com.alritro.meap.core.net;

import android.content.Context;
import android.os.Handler;

/**   
 * @Description : 加载推送通知SDK
 */
public interface NSMeapInterfacePushLoadSDK {

    /**
     * 初始化推送通知SDK
     * @param context 上下文
     * @param handler 处理者
     */
    public void loadPushSDK(Context context, Handler handler);
    
    /**
     * 注册推送通知处理者
     * @param handler 处理者
     */
    public void regestPNHandler(Handler handler);
    
    /**
     * 判断处理者是否已设置
     * @return 不为空则为true，反之则为false
     */
    public boolean isHandlerRest();
    
    /**
     * 启动推送通知SDK
     * @param context 上下文
     */
    public void startPushSDK(Context context);

}
