/*
 * Holds the request, response, response listener and terminated flag that a command shares with
 * its callers, as plain fields. Subclasses supply execute and read or write this state through the
 * accessors.
 */
package com.alritro.meap.core.mvc.command;

import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapResponse;

/**
 * 该类为execute方法内request与response取值设置一个统一的类属性
 * Command 基类
 */
public abstract class NSMeapBaseCommand implements NSMeapICommand {

    /**
     * request对象
     */
    private NSMeapRequest request;

    /**
     * response对象
     */
    private NSMeapResponse response;

    /**
     * 响应结果监听器
     */
    private NSMeapIResponseListener responseListener;

    /**
     * 标记Command 是否需要一直执行
     */
    private boolean terminated;

    /**
     * @see NSMeapICommand#getRequest()
     */
    @Override
    public NSMeapRequest getRequest() {
        // Null until setRequest is called.
        return request;
    }

    /**
     * @see NSMeapICommand#setRequest(NSMeapRequest)
     */
    @Override
    public void setRequest(NSMeapRequest request) {
        this.request = request;
    }

    /**
     * @see NSMeapICommand#getResponse()
     */
    @Override
    public NSMeapResponse getResponse() {
        // Null until setResponse is called.
        return response;
    }
    
    
    /**
     * @see NSMeapICommand#setResponse(NSMeapResponse)
     */
    @Override
    public void setResponse(NSMeapResponse response) {
        this.response = response;
    }

    /**
     * @see NSMeapICommand#getResponseListener()
     */
    @Override
    public NSMeapIResponseListener getResponseListener() {
        // Null until setResponseListener is called.
        return responseListener;
    }

    /**
     * @see NSMeapICommand#setResponseListener(NSMeapIResponseListener)
     */
    @Override
    public void setResponseListener(NSMeapIResponseListener responseListener) {
        this.responseListener = responseListener;
    }
    
    /**
     * @see NSMeapICommand#setTerminated(boolean)
     */
    @Override
    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    /**
     * @see NSMeapICommand#isTerminated()
     */
    @Override
    public boolean isTerminated() {
        // False until setTerminated(true) is called, because a boolean field starts as false.
        return terminated;
    }

}
