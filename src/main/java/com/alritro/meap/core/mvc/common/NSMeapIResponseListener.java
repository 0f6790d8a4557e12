package com.alritro.meap.core.mvc.common;

/**   
 * 
 * @Description : 应用请求的事件监听
 */
public interface NSMeapIResponseListener {

    /**
     * 加载前时回调
     */
    public void onStart();

    /**
     * 加载完成时回调
     */
    public void onFinish();

    /**
     * 加载成功的时回调
     * @param response 返回结果
     */
    public void onSuccess(NSMeapResponse response);
    
    /**
     * 运行时回调
     * @param response 返回的结果
     */
    public void onRuning(NSMeapResponse response);

    /**
     * 发生错误时回调
     * @param response 返回的结果
     */
    public void onFailure(NSMeapResponse response);
    
}
