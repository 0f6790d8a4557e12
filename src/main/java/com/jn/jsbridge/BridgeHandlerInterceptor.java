package com.jn.jsbridge;

/**
 * 默认注册的bridgeHandler的拦截器
 *
 */
public interface BridgeHandlerInterceptor {
    /**
     *
     * @param bridgeHandler
     * @return 是否绕过此handler
     */
    boolean bridgeHandlerInterctor(BridgeHandler bridgeHandler);
}
