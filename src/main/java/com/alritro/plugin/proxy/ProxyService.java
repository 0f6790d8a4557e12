/*
 * A Service whose onBind always throws UnsupportedOperationException, so any attempt to bind to it
 * fails.
 */
package com.alritro.plugin.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ProxyService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
