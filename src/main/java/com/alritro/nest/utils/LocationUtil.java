/*
 * Lazily creates one Baidu LocationClient from the first context passed in and returns that same
 * client on every later call, ignoring later contexts.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * LocationClient工具类
 */
public class LocationUtil {
    static LocationClient client;
    public static LocationClient getIntance(Context context){
        if (client != null) {
            return client;
        }
        client = new LocationClient(context);
        return client;
    }
}
