/*
 * Serializable holder for one app comment: the app key and version it belongs to, the author's
 * name and id, a type, the text, a star level and a creation time, reached only through plain
 * getters and setters with no checks or conversions.
 */
package com.alritro.nest.market.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 应用评论实体（findAppCommentList 的 List.AppComment 项，addAppComment 的参数）
 */
public class AppComment implements Serializable {
    /**
     * Keeping this value fixed lets serialized comments be read back while the fields stay
     * compatible; changing the field set without care can break reading older data.
     */
    private static final long serialVersionUID = 1L;

    /** 应用KEY */
    private String appKey;
    /** 应用版本ID */
    private String appVersionId;
    /** 评论人 */
    private String commentUser;
    /** 评论人ID */
    private String commentUserId;
    /** 评论类型 */
    private int commentType;
    /** 评论内容 */
    private String commentContent;
    /** 评论星级 */
    private int commentLevel;
    /** 评论时间 */
    private Date createTime;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    /**
     * The level is stored exactly as given; nothing here limits it to a star range.
     */
    public int getCommentLevel() {
        return commentLevel;
    }

    public void setCommentLevel(int commentLevel) {
        this.commentLevel = commentLevel;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this comment's
     * time too.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date reference rather than a copy.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
