/*
 * Wraps a UserBinder entity as the SDK's Chat. The constructor reads the binder's display values
 * and counts once into final fields, and the getters return those captured values. Actions such as
 * fetching a cover, marking read, favoriting, muting and moving to a category go back to the live
 * UserBinder or to interactors from InteractorFactory. Each action reports through an ApiCallback,
 * and on error the internal code is turned into an SDK code and message first. Parceling carries
 * only the binder's id and object id, and equality and hashing follow the wrapped UserBinder.
 */
package com.belrazo.sdk.chat.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatImpl implements Chat {
    /**
     * The tag comes from the Chat interface's simple name, so log lines from this class are
     * labelled "Chat".
     */
    private static final String TAG = Chat.class.getSimpleName();

    /**
     * Reads id and then objectId, the same order writeToParcel writes them. The new UserBinder has
     * only those two values set, and the constructor then derives every other field from that bare
     * object.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);
            return new ChatImpl(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    /**
     * This is the live entity: getUserBinder and the action methods below use it directly. The
     * fields that follow keep only what the constructor read.
     */
    private final UserBinder userBinder;
    /**
     * Each field from here down holds what the constructor got back from the binder or a helper.
     * The getters never re-read the binder, so a later change shows only in a newly built
     * ChatImpl.
     */
    private final String binderId;
    private final boolean individualChat;
    private final String topic;
    private final boolean ownedByMe;
    private final long lastFeedTimestamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;
    private final List<User> latestUpdatedMembers;
    private final Category category;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final boolean favorite;
    private final boolean mute;
    private final boolean external;
    private final boolean accepted;
    private final long signFilesCount;
    private final long myTurnSignFilesCount;
    private final long createdTime;
    private final User owner;

    public ChatImpl(@NonNull UserBinder userBinder) {
        this.userBinder = userBinder;
        this.binderId = userBinder.getBinderId();
        this.individualChat = this.userBinder.isConversation();
        this.topic = BinderUtil.getDisplayTitle(this.userBinder);
        this.ownedByMe = this.userBinder.isOwner();
        this.lastFeedTimestamp = this.userBinder.getLastFeedTimestamp();
        this.unreadFeedCount = this.userBinder.getUnreadFeedCount();
        this.lastFeedContent = BinderFeedUtil.getLastFeedContent(this.userBinder);
        this.lastFeedMember = DataMapper.getLastFeedMember(this.userBinder);
        this.latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(this.userBinder);
        this.category = DataMapper.getCategory(this.userBinder);
        this.totalTodosCount = this.userBinder.getTotalTodoCount();
        this.openTodosCount = this.userBinder.getOpenedTodoCount();
        this.assignToMeTodosCount = this.userBinder.getAssignedToMeTodoCount();
        this.favorite = this.userBinder.isFavorite();
        this.mute = this.userBinder.isNotificationOff();
        this.external = this.userBinder.isExternal();
        // accepted is true only when getStatus() returns 0; every other status gives false.
        this.accepted = this.userBinder.getStatus() == 0;
        // The owner is wrapped in a new UserImpl each time a ChatImpl is built.
        this.owner = new UserImpl(this.userBinder.getOwner());
        this.createdTime = this.userBinder.getCreatedTime();
        this.signFilesCount = this.userBinder.getTotalSignaturesCount();
        this.myTurnSignFilesCount = this.userBinder.getWaitingSignaturesCount();
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public ChatDetail getChatDetail() {
        // A new ChatDetailImpl is built on every call, backed by this chat.
        return new ChatDetailImpl(this);
    }

    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimestamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public void fetchCover(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchCover() called with: apiCallback = {}", apiCallback);

        // The listener resolves a cover path by falling back twice. For example, an empty
        // downloaded thumbnail with a non-empty branding path yields the branding path. If both
        // are empty, it yields the cached default file from resolveDefaultCoverPath.
        EntityBase.OnDownloadListener downloadListener = new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String s, String thumbnail) {
                Log.i(TAG, "fetchCover() completed with result = {}", thumbnail);
                if (TextUtils.isEmpty(thumbnail)) {
                    // Use the default branding thumbnail.
                    thumbnail = Branding.getInstance().getDefaultBrandingCoverPath();
                }
                if (TextUtils.isEmpty(thumbnail)) {
                    // This is reached only when both the download result and the branding cover
                    // path are empty.
                    thumbnail = resolveDefaultCoverPath();
                }

                apiCallback.onCompleted(thumbnail);
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                Log.e(TAG, "fetchCover() failed with errorCode = {}, error message = {}", errorCode, errorMessage);
                // The raw code is mapped first, and the message is then derived from the mapped
                // SDK code. The original errorMessage only reaches the log.
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String msg = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, msg);
            }

            @Override
            public void onProgressUpdate(String s, long n1, long n2) {

            }
        };
        // A conversation with exactly two members uses the other member's picture instead of the
        // binder thumbnail. The loop returns after starting the first download for a member that
        // is not myself, so only one picture is requested.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            for (BinderMember bm : getUserBinder().getInnerBinder().getMembers()) {
                if (!bm.isMyself()) {
                    bm.downloadPicture4x(downloadListener);
                    return;
                }
            }
        } else {
            // Group chats and any other binders use the binder's own thumbnail.
            getUserBinder().downloadThumbnailPath(downloadListener);
        }
    }

    @Override
    public void markAsRead(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsRead() called with: apiCallback = {}", apiCallback);
        // Marking read goes straight to the live binder. On success the Void result is passed on
        // as null.
        getUserBinder().markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "markAsRead: onError() called with: errorCode = {}, message = {}", code, message);
                // As in fetchCover, the SDK message comes from the converted code, not from the
                // interactor's message.
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void markAsFavorite(boolean isFavorite, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite, apiCallback);
        // A fresh UserBindersInteractor is made from the factory for each call. The binder passed
        // is the live entity, not this object's captured fields.
        UserBindersInteractor userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.markBinderAsFavorite(getUserBinder(), isFavorite, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "markAsFavorite() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int code, String errorMessage) {
                Log.e(TAG, "markAsFavorite: onError() called with: errorCode = {}, message = {}", code, errorMessage);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(TAG, "getTags() called.");
        // Builds a new map on each call from the binder's current tags. A tag name prefixed with
        // "API_" is stored without that prefix, and other names are kept as they are.
        Map<String, String> tagsMap = new HashMap<>();
        List<BinderTag> binderTagList = userBinder.getTags();
        for (BinderTag tag : binderTagList) {
            try {
                String tagName = tag.getName();
                if (tagName != null && tagName.startsWith("API_")) {
                    // startsWith has already guaranteed that indexOf returns 0, so this is
                    // substring(4). For example, "API_color" becomes "color", and a name of
                    // exactly "API_" becomes the empty key "".
                    tagName = tagName.substring(tagName.indexOf("API_") + 4);
                }
                String tagValue = tag.getValue();
                // A tag with a null name or null value is left out. When two tags end up with the
                // same key, such as "API_x" and "x", the later one in the list overwrites the
                // earlier.
                if (tagName != null && tagValue != null) {
                    tagsMap.put(tagName, tagValue);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
        return tagsMap;
    }

    /**
     * Makes the same markBinderAsFavorite request as markAsFavorite, through a newly made
     * interactor.
     */
    public void setFavorite(boolean favorite, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "setFavorite() called with favorite = {}, callback = {}.", favorite, callback);

        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(userBinder, favorite, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "setFavorite() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int code, String errorMessage) {
                Log.e(TAG, "setFavorite() success: errorCode = {}, message = {}", code, errorMessage);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void setMute(boolean mute, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "setMute() called with mute = {}, callback = {}.", mute, callback);

        // Muting goes through the interactor with the live binder. The result is not written back
        // to the mute field captured in this object.
        InteractorFactory.getInstance().makeUserBindersInteractor().mute(userBinder, mute, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "setMute() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int code, String errorMessage) {
                Log.e(TAG, "setMute() success: errorCode = {}, message = {}", code, errorMessage);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(code);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void moveToCategory(Category category, ApiCallback<Void> callback) {
        // The log line calls category.getName(), so a null category throws NullPointerException
        // before any request is made.
        Log.i(TAG, "moveChatTo() called with chat = {}, category = {},  callback = {}",
                getTopic(),
                category.getName(),
                callback);

        // The final local lets the anonymous callback below capture the caller's callback.
        final ApiCallback<Void> apiCallback = callback;

        // The cast requires a CategoryImpl; any other Category implementation throws
        // ClassCastException here.
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor()
                .assignToCategory(getUserBinder(), userCategory, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "moveToCategory() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "moveToCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String msg = ErrorCodeUtils.convertToSDKErrorMessage(code);
                apiCallback.onError(code, msg);
            }
        });
    }

    /**
     * Returns a path in the app's cache directory to a PNG of the bundled default thumbnail. The
     * file is written the first time it is needed.
     */
    private String resolveDefaultCoverPath () {
        Resources res = ApplicationDelegate.getContext().getResources();
        String coverPath = ApplicationDelegate.getContext().getCacheDir().getPath() + "/default_binder_cover.png";

        File coverFile = new File(coverPath);
        // The resource is decoded and written only when the file does not yet exist. Later calls
        // reuse the cached file and skip decoding.
        if (!coverFile.exists()) {
            Bitmap b = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(coverFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
            } finally {
                // The stream is closed in finally whether or not compress ran, and a failure while
                // closing is swallowed.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return coverPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        ChatImpl that = (ChatImpl) obj;

        // Two chats are equal when their UserBinders are equal. The captured fields play no part,
        // so chats built at different times from the same binder compare equal.
        return userBinder.equals(that.userBinder);
    }

    @Override
    public int hashCode() {
        // Hashing uses the same UserBinder as equals, keeping the two consistent for use in
        // hash-based collections.
        return userBinder.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId='" + binderId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + ownedByMe +
                ", mLastFeedTimeStamp=" + lastFeedTimestamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR: id first, then object id.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }
}
