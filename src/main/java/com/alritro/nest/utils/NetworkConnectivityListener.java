/*
 * Shares one connectivity broadcast receiver among any number of Handlers and posts each handler
 * its own message code whenever the network state changes. The receiver is registered on the
 * application context when the first handler arrives and unregistered when the last one leaves, so
 * each registerHandler must be paired with an unregisterHandler.
 */
package com.alritro.nest.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络连接变化的监听: 每次变化向登记的 Handler 发送其登记的消息
 */
public class NetworkConnectivityListener {

    private static NetworkConnectivityListener sInstance;

    private final Context mContext;
    /**
     * Maps each handler to its message code; registering the same handler again replaces its code.
     */
    private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
                entry.getKey().sendEmptyMessage(entry.getValue());
            }
        }
    };

    private NetworkConnectivityListener(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkConnectivityListener getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkConnectivityListener(context);
        }
        return sInstance;
    }

    public synchronized void registerHandler(Handler handler, int what) {
        if (mHandlers.isEmpty()) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mHandlers.put(handler, what);
    }

    public synchronized void unregisterHandler(Handler handler) {
        // Unregisters only when a handler was actually removed and none remain, so
        // unregisterReceiver is not called for a receiver that is not registered.
        if (mHandlers.remove(handler) != null && mHandlers.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
