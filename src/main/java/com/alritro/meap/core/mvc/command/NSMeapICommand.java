package com.alritro.meap.core.mvc.command;

import com.alritro.meap.core.mvc.common.NSMeapIResponseListener;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapResponse;

/**
 * 设计模式中的 Command 模式的接口
 * Command接口 ADT:操作传递信息的抽象，不同的实现类承担不同操作
 * 
 */
public interface NSMeapICommand {
    
    /**
     * 执行
     */
    public void execute();
    
    /**
     * 获取请求参数体
     * 
     * @return NSMeapRequest
     */
    public NSMeapRequest getRequest();

    /**
     * 设置请求参数体
     * 
     * @param request NSMeapRequest
     */
    public void setRequest(NSMeapRequest request);

    /**
     * 获取执行结果对象
     * @return
     */
    public NSMeapResponse getResponse();
    
    
    /**
     * 设置执行结果对象
     * @param response
     */
    public void setResponse(NSMeapResponse response);

    /**
     * 获取执行结果监听器
     * 
     * @return NSMeapIResponseListener
     */
    public NSMeapIResponseListener getResponseListener();

    /**
     * 设置执行结果监听器
     * 
     * @param responseListener NSMeapIResponseListener
     */
    public void setResponseListener(NSMeapIResponseListener responseListener);

    /**
     * 设置该 Command 是否一直执行
     * 
     * @param terminated boolean
     */
    public void setTerminated(boolean terminated);

    /**
     * 获取该 Command 是否一直执行
     * 
     * @return boolean
     */
    public boolean isTerminated();
}
