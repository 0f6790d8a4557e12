/*
 * Holds one row of the message center list, stored in RMADMessageModuleModel and Serializable.
 * Persisted fields cover identity, latest preview and time, pin time, alert flag, unread count,
 * type and avatar; mute, favorite and the Chat or Meet tag are @Transient, so they are not stored
 * in the table and come back as defaults when a row is read.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 消息列表项实体（message.db）
 */
@Table(name = "RMADMessageModuleModel")
public class MessageItem implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /** 列表项ID：topic + module（IM会话为会话ID） */
    @Id(column = "messageId")
    private String id;

    /** 消息主题 */
    private String topic;

    /** 消息模块 */
    private String module;

    /** 最近一条消息的预览文字 */
    private String content;

    /** 最近一条消息的时间（毫秒） */
    @Column(column = "createTime")
    private long time;

    /** 置顶时间，0 表示未置顶 */
    private long setTopTime;

    /** 是否提醒 */
    @Column(column = "isAlert")
    private boolean alert;

    /** 未读数 */
    @Column(column = "notReadCount")
    private int unreadNum;

    /** 列表项类型：0 会话，1 应用消息，2 会议 */
    private int type;

    /** 头像地址 */
    private String headUrl;

    /** IM 会话是否免打扰 */
    @Transient
    private boolean mute;

    /** IM 会话是否收藏 */
    @Transient
    private boolean favorite;

    /** 列表项对应的会话(Chat)或会议(Meet) */
    @Transient
    private Object tag;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads the field stored in column createTime.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * getSetTopTime and getTopTime read the same field, as do both setters; a pinned item has a
     * nonzero value.
     */
    public long getSetTopTime() {
        return setTopTime;
    }

    public void setSetTopTime(long setTopTime) {
        this.setTopTime = setTopTime;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setIsAlert(boolean alert) {
        this.alert = alert;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Same value as getSetTopTime; MessageAdapter uses it to choose between pin and cancel pin.
     */
    public long getTopTime() {
        return setTopTime;
    }

    public void setTopTime(long topTime) {
        this.setTopTime = topTime;
    }

    /**
     * True only for a positive count, so 0 or a negative count means nothing unread, and
     * MessageAdapter then hides the read action.
     */
    public boolean hasUnread() {
        return unreadNum > 0;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Holds the live Chat or Meet for this row; MeetAdapter acts on a tap only when it is a Meet.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
