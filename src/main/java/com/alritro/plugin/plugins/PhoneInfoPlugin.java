/*
 * Answers a JavaScript "phoneInfo" call with device details read from TelephonyManager and
 * Build.MODEL. init stores the host ProxyActivity and registers the handler on the BridgeWebView;
 * each call puts four values in a map, wraps it in a JSApiResponse with code 0, serialises it with
 * GsonUtil and passes the JSON string to the JS callback. The lifecycle hooks do nothing.
 */
package com.alritro.plugin.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeWebView;
import com.jn.jsbridge.CallBackFunction;
import com.alritro.plugin.bridge.ILoaderBridgeWebView;
import com.alritro.plugin.proxy.ProxyActivity;
import com.alritro.plugin.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *手机信息
 */
public class PhoneInfoPlugin extends ILoaderBridgeWebView {

    /**
     * Set in init and read on every phoneInfo call, so init has to run before the page calls the
     * handler.
     */
    private ProxyActivity mActivity;

    @Override
    public String getPluginName() {
        return "PhoneInfoPlugin";
    }

    @Override
    public void init(BridgeWebView webView, ProxyActivity activity) {
        this.mActivity = activity;
        webView.registerHandler("phoneInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The TelephonyManager is looked up anew on each call from the host's Activity
                // rather than kept in a field.
                TelephonyManager mTm = (TelephonyManager) mActivity.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mTm.getDeviceId();
                String imsi = mTm.getSubscriberId();
                String mtype = Build.MODEL; // 手机型号
                String numer = mTm.getLine1Number();  //手机号码，有的可得，有的不可得
                Map<String, Object> obj = new HashMap<String, Object>();
                obj.put("imei", imei);
                obj.put("imsi", imsi);
                obj.put("mtype", mtype);
                obj.put("numer", numer);
                JSApiResponse response = new JSApiResponse();
                // Code 0 marks success for the JS side; the response is sent even when some
                // values, such as the line number, come back null.
                response.code = 0;
                response.object = obj;
                function.onCallBack(GsonUtil.create().toJson(response));

            }

            @Override
            public String[] permission() {
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

}
