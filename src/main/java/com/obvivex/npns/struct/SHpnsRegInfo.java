package com.obvivex.npns.struct;

import java.io.Serializable;

/**
 * Function: pn Registration result information structure
 */
public class SHpnsRegInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Application id
     * 应用id
     */
    public int appid;
    
    /**
     * Access code
     * 接入码
     */
    public int code;
    
    /**
     * Registration id
     * 注册id
     */
    public String regstr;

    /**
     * Message id
     * 消息id
     */
    public int messageid;
    
    /**
     * Expiration time
     * 过期时间
     */
    public int expire;
    
    /**
     * Payload
     * 负载信息
     */
    public String payload;

    /**
     * Get application id
     * 获取应用id
     */
    public int getAppId() {
        return appid;
    }

    /**
     * Get result code
     * 获取结果code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get registration id
     * 获取注册id
     */
    public String getRegId() {
        return regstr;
    }

    /**
     * Set the registration id
     * 设置注册id
     */
    public void setRegId(String regId) {
        this.regstr = regId;
    }

    /**
     * Get message id
     * 获取消息id
     */
    public int getMsgId() {
        return messageid;
    }

    /**
     * Set message id
     * 设置消息id
     */
    public void setMsgId(int msgId) {
        this.messageid = msgId;
    }
    
    
    /**
     * Get expiration time
     *  获取过期时间
     */
    public int getExpire() {
        return expire;
    }

    /**
     * Set expiration time
     *  设置过期时间
     */
    public void setExpire(int expire) {
        this.expire = expire;
    }

    /**
     * Get payload
     *  获取负载信息
     */
    public String getPayLoad() {
        return payload;
    }

    /**
     * Set payload
     * 设置负载信息
     */
    public void setPayLoad(String payLoad) {
        this.payload = payLoad;
    }
}
