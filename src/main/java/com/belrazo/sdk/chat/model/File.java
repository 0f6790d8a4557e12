package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

/**
 * A file held in a chat. It is Parcelable, so it can travel in a Bundle or Intent. The thumbnail
 * URL has no getter and arrives only through fetchThumbnail's callback.
 */
public interface File extends Parcelable {

    /**
     *
     * @return The name of this file.
     */
    String getName();

    /**
     *
     * @return File's creation time stamp.
     */
    long getCreatedTime();

    /**
     *
     * @return File's updated time stamp.
     */
    long getUpdatedTime();

    /**
     *
     * @return Chat object where this file is in
     */
    Chat getChat();

    /**
     * @return this file's creator
     */
    User getCreator();

    /**
     * @return this file's parent folder.
     */
    Folder getParentFolder();

    /**
     * Fetch the thumbnail URL of this file.
     * @param callback will be called to notify the result.
     */
    void fetchThumbnail(@NonNull ApiCallback<String> callback);
}
