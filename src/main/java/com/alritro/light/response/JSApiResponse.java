package com.alritro.light.response;

/**
 * JS调用Java API后,Java层返回的数据
 *
 */
public class JSApiResponse<T> {
    
    /**
     * 状态码
     */
    public int code;
    
    /**
     * 返回的对象,根据不同的接口会有不同的对象
     */
    public T obj;
}
