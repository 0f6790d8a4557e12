/*
 * Holds one persisted row per chat, keyed by chat id, with pin and hide flags and the time each
 * was last changed. xUtils stores it in table BeTalkChatTag, and BeTalkChatTagDao reads and writes
 * it.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 会话的置顶和隐藏状态。
 */
@Table(name = "BeTalkChatTag")
public class BeTalkChatTag implements Serializable {

    /**
     * The key maps to column chatId, which is the column BeTalkChatTagDao.deleteById filters on.
     */
    @Id(column = "chatId")
    private String id;

    private boolean sticked;

    /**
     * This value is stored apart from the flag, so clearing sticked leaves the last pin-operation
     * time in place.
     */
    private long stickOperationTimeMs;

    private boolean deleted;

    private long deleteOperationTimeMs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getSticked() {
        return sticked;
    }

    public void setSticked(boolean sticked) {
        this.sticked = sticked;
    }

    public long getStickOperationTimeMs() {
        return stickOperationTimeMs;
    }

    public void setStickOperationTimeMs(long stickOperationTimeMs) {
        this.stickOperationTimeMs = stickOperationTimeMs;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getDeleteOperationTimeMs() {
        return deleteOperationTimeMs;
    }

    public void setDeleteOperationTimeMs(long deleteOtherOperationTimeMs) {
        this.deleteOperationTimeMs = deleteOtherOperationTimeMs;
    }

}
