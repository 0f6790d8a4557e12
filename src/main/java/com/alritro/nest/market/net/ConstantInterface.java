/*
 * Holds string constants naming the app API service interface and, in a nested class, its methods.
 */
package com.alritro.nest.market.net;

/**
 * 接口列表
 *
 */
public class ConstantInterface {
  
  
    public static final String INTERFACE_NAME = "com.alritro.meap.api.app.service.IAppApiService";
    // -- 方法名称
    public static class Method {
        public static final String METHOD_APP_AUTH = "";

    }
}
