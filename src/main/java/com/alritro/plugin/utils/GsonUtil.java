package com.alritro.plugin.utils;

/**
 * 插件模块使用的 Json 解析工具，即应用的 com.alritro.util.GsonUtil（create() 等静态方法由其提供）
 */
public class GsonUtil extends com.alritro.util.GsonUtil {
}
