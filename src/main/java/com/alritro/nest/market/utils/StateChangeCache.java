/*
 * Holds one static, mutable map of MyStateChangeListener keyed by string, shared by every caller;
 * HashMap has no synchronization of its own.
 */
package com.alritro.nest.market.utils;

import com.alritro.nest.market.MyStateChangeListener;

import java.util.HashMap;

/**
 * 应用详情界面下载进度监听缓存（按下载地址）
 */
public class StateChangeCache {

    public static HashMap<String, MyStateChangeListener> Detail_Cache = new HashMap<String, MyStateChangeListener>();

}
