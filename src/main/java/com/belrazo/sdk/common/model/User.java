/*
 * Parcelable SDK user carrying an organization id and a unique id, the same pair that calls such
 * as removeMember take. Profile fields are read synchronously, while the avatar and the chats
 * shared with this user arrive through callbacks.
 */
package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import java.util.List;

/**
 * A user of the chat SDK.
 */
public interface User extends android.os.Parcelable {
    String getOrgId();
    String getUniqueId();
    String getFirstName();
    String getLastName();
    String getEmail();
    String getTitle();
    boolean isMyself();
    void fetchAvatar(ApiCallback<String> apiCallback);
    void getSharedChats(ApiCallback<List<Chat>> apiCallback);
}
