/*
 * Holds one command pushed by the server: its id, command code, topic, creation time and log
 * switch text, as a Serializable bean with a getter and setter per field.
 */
package com.alritro.nest.message.model;

import java.io.Serializable;

/**
 * 服务端下发的命令项（multi.cmd）
 */
public class CmdItem implements Serializable {
    /**
     * A fixed serialization version keeps earlier serialized copies readable while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /** 命令消息ID */
    private String id;
    /** 命令码 */
    private int code;
    /** 消息主题 */
    private String topic;
    /** 创建时间（毫秒） */
    private long createTime;
    /** 日志开关 */
    private String logSwitch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLogSwitch() {
        return logSwitch;
    }

    public void setLogSwitch(String logSwitch) {
        this.logSwitch = logSwitch;
    }
}
