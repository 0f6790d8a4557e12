/*
 * Lets plugins reach the host's Android Activity and launch an Intent for a result, passing along
 * the requesting bridge.
 */
package com.alritro.plugin.proxy;

import android.app.Activity;
import android.content.Intent;

import com.alritro.plugin.bridge.ILoaderBridgeWebView;

public interface ProxyActivity {

    void startWebActivityForResult(Intent it, int take_photo, ILoaderBridgeWebView bridge);

    Activity getActivity();

}
