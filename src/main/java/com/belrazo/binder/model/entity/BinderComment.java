package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A comment (a chat message, a page's or a to-do's comment): its text, its voice recording and
 * who wrote it.
 */
public class BinderComment extends EntityBase {

    public String getText() {
        return super.getProperty("text");
    }

    public String getRichText() {
        return super.getProperty("rich_text");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public boolean hasMedia() {
        return StringUtils.isNotEmpty(super.getProperty("media_name"));
    }

    public long getMediaDuration() {
        return super.getPropertyLongValue("media_length");
    }

    public void downloadMediaPath(OnDownloadListener listener) {
        super.getPropertyValueAsync("media_path", UUID.randomUUID().toString(),
                new DownloadAdapter("media_path", listener));
    }

    public BinderMember getCommenter() {
        String id = super.getProperty("creator");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderMember member = new BinderMember();
        member.setObjectId(mObjectId);
        member.setId(id);
        return member;
    }

    /** The voice recording's file on this phone, or empty until it is downloaded. */
    public String getMediaPath() {
        return super.getProperty("media_path");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }
}
