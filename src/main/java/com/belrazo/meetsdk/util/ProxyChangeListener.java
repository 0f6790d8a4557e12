/*
 * Relays the system proxy-change broadcast to a Delegate. After create, start registers a receiver
 * and stop removes it; both check the receiver field, so repeated calls do nothing extra. Delegate
 * calls happen on the thread the broadcast is delivered on.
 */
package com.belrazo.meetsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ProxyChangeListener {
    private static final String TAG = ProxyChangeListener.class.getSimpleName();

    private Delegate delegate;
    private Context context;
    /**
     * Non-null exactly while the receiver is registered.
     */
    private ProxyChangeReceiver receiver;

    public interface Delegate {
        public void proxySettingsChanged();
    }

    private ProxyChangeListener(Context context) {
        this.context = context;
    }

    public static ProxyChangeListener create(Context context, Delegate delegate) {
        ProxyChangeListener item = new ProxyChangeListener(context);
        item.delegate = delegate;
        return item;
    }

    public void start() {
        registerReceiver();
    }

    public void stop() {
        unregisterReceiver();
    }

    private void notifyProxyChanged() {
        if (delegate != null) {
            delegate.proxySettingsChanged();
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.Proxy.PROXY_CHANGE_ACTION);
            receiver = new ProxyChangeReceiver();
            // Registered on the application context so it does not depend on the lifetime of the
            // context given to create; unregisterReceiver must use the same context.
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            // the receiver was registered on the application context
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class ProxyChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so every delivered broadcast reaches the
            // delegate.
            if (action.equals(android.net.Proxy.PROXY_CHANGE_ACTION)) {
                notifyProxyChanged();
            }
        }
    }
}
