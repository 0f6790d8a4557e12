/*
 * Base type for a plugin that runs inside a BridgeWebView hosted by a ProxyActivity. It is handed
 * resources and set up with the web view and proxy. It then receives pause, resume, result and
 * destroy callbacks and reports a name.
 */
package com.alritro.plugin.bridge;

import android.content.Intent;
import android.content.res.Resources;

import com.jn.jsbridge.BridgeWebView;
import com.alritro.plugin.ILoader;
import com.alritro.plugin.proxy.ProxyActivity;

public abstract class ILoaderBridgeWebView implements ILoader{

    // 资源
    protected Resources mResources;

    /**
     * Keeps the Resources the plugin should use in the protected field for subclasses.
     */
    public void setResources(Resources resources) {
        this.mResources = resources;
    }

    /**
     * 初始化
     *
     * @param proxy
     */
    public abstract void init(BridgeWebView wvb, ProxyActivity proxy);

    /**
     * 销毁执行
     */
    public abstract void onDestroy();

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public abstract void onActivityResult(int requestCode, int resultCode,
                                          Intent data);

    public abstract void onPause();

    public abstract void onResume();

    /**
     * 获得插件的名称
     */
    public abstract String getPluginName();

}
