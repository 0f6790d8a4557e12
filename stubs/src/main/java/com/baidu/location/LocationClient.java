// Plain stand-in for the Baidu location SDK's client (a vendor SDK that needs its own key and servers): it only holds the context it was made with.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private final Context context;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
