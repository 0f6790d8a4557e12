package com.jn.jsbridge;

/**
 * 注册到服务中的方法
 *
 */
public interface BridgeHandler {

    /**
     * 处理请求
     * @param data
     * @param function
     */
    void handler(String data, CallBackFunction function);

    /**
     *
     * @return 你需要的权限
     */
     String[] permission();
}
