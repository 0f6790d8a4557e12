/*
 * Serializable holder of four strings about one person a file was shared with. Its accessors store
 * and return values unchanged, and every field is null until its setter runs.
 */
package com.alritro.nest.document.bean;

import java.io.Serializable;

/**
 * 文件分享记录中的一个被分享人: 姓名, 头像, 分享时间(毫秒)
 */
public class SharedUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String userPhoto;
    private String shareTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     * Returned exactly as stored; turning the millisecond text into a time is left to the caller.
     */
    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }
}
