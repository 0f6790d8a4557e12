/*
 * Keeps a map from string keys to DexClassLoader instances, created empty by a private
 * constructor.
 */
package com.alritro.plugin.proxy;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

//代理管理类
public class ProxyManager {

    //所有Activity
    private Map<String,DexClassLoader> proxyActivity;


    private ProxyManager(){
        proxyActivity = new HashMap<>();
    }

}
