/*
 * Maps one group bulletin to the GroupBulletin table; the group ID is the primary key, so each
 * group has at most one row holding its text and update time.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 群公告（message.db），以群（会话）ID 为主键
 */
@Table(name = "GroupBulletin")
public class GroupBulletin {

    /** 群ID */
    @Id(column = "groupId")
    private String id;

    /** 公告内容 */
    private String content;

    /** 更新时间（毫秒） */
    @Column(column = "updateTime")
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
