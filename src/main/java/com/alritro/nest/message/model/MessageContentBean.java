/*
 * Holds the full content of one message, both as a row of RMADMessageContentModel keyed by message
 * ID and as a Serializable object passed between screens, e.g. as the "message" intent extra. type
 * tells the detail screens what kind it is, such as video versus voice in the media screen;
 * msgUrl, files and the text fields feed those screens, while toApp, args and redirect describe
 * where opening the message leads.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 消息详细内容实体（message.db）
 */
@Table(name = "RMADMessageContentModel")
public class MessageContentBean implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /** 消息ID */
    @Id(column = "messageId")
    private String id;

    /** 消息主题（应用appKey，系统通知为 N/A） */
    private String topic;

    /** 消息模块 */
    private String module;

    /** 消息类型：text、image、file、voice、video、link、cmd */
    private String type;

    /** 标题 */
    private String title;

    /** 摘要 */
    private String summary;

    /** 正文 */
    private String content;

    /** 消息地址（图片消息为逗号分隔的多个地址） */
    private String msgUrl;

    /** 封面图片地址 */
    private String msgImageUrl;

    /** 附件列表（JSON数组文本） */
    private String files;

    /** 创建时间（毫秒） */
    private long createTime;

    /** 1 表示交给 topic 对应的应用打开 */
    private int toApp;

    /** 交给应用的参数 */
    private String args;

    /** 应用内跳转地址 */
    private String redirect;

    /** 是否已读 */
    private boolean isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    /**
     * Detail screens may overwrite this, e.g. the attachment list puts the chosen file's url here
     * before opening it.
     */
    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getMsgImageUrl() {
        return msgImageUrl;
    }

    public void setMsgImageUrl(String msgImageUrl) {
        this.msgImageUrl = msgImageUrl;
    }

    /**
     * Parsed by the attachment list into type, url and name per entry.
     */
    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getToApp() {
        return toApp;
    }

    public void setToApp(int toApp) {
        this.toApp = toApp;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    /**
     * False for a newly built object until set.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
