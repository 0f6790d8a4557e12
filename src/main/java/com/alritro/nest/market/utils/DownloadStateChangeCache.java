/*
 * Keeps one static map, shared process-wide, from a string key to its download state listener.
 */
package com.alritro.nest.market.utils;

import com.alritro.nest.market.MyStateChangeListener;

import java.util.HashMap;

/**
 * 下载进度改变接口缓存
 */
public class DownloadStateChangeCache {
    
    public static HashMap<String, MyStateChangeListener> cache = new HashMap<String, MyStateChangeListener>();
    
}
