package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A folder of a chat's files.
 */
public interface Folder extends Parcelable {

    String getName();

    long getUpdatedTime();

    long getCreatedTime();

    Folder getParentFolder();

    Chat getChat();
}
