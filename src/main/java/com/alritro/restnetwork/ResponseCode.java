package com.alritro.restnetwork;

/**
 * description：自定义状态码<br>
 * 本地错误使用负数
 */
public interface ResponseCode {
    /**
     * 成功
     */
    int SUCCESS = 0;
    /**
     * 通用错误
     */
    int GENERAL_FAILURE = -1;
    /**
     * 回调的Response没有数据
     */
    int RESPONSE_EMPTY = -2;
    /**
     * 回调的返回Response的属性body为空
     */
    int RESPONSE_EMPTY_BODY = -3;
}
