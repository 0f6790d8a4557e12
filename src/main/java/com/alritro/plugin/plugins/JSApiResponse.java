package com.alritro.plugin.plugins;

/**
 * 与JS交互响应数据体格式
 */
public class JSApiResponse {
    /**
     * code 编码,0为成功,其他为失败
     */
    public int code;

    /**
     * 业务逻辑处理返回的数据Bean
     */
    public Object object;
}
