package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

public class FileImpl implements File {
    private final String TAG = FileImpl.class.getSimpleName();

    private final String name;
    private final long updatedTime;
    private final long createdTime;
    private final Folder parentFolder;
    private final User creator;
    private final BinderFile binderFile;

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            BinderFile binderFile = new BinderFile();
            binderFile.setId(id);
            binderFile.setObjectId(objectId);
            return new FileImpl(binderFile);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    public FileImpl(BinderFile binderFile) {
        this.name = binderFile.getName();
        this.updatedTime = binderFile.getUpdatedTime();
        this.createdTime = binderFile.getCreatedTime();
        this.parentFolder = binderFile.getParent() == null ? null : new FolderImpl(binderFile.getParent());
        this.creator = binderFile.getCreator() != null ? new UserImpl(binderFile.getCreator()) : null;
        this.binderFile = binderFile;
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Folder getParentFolder() {
        return parentFolder;
    }

    @Override
    public Chat getChat() {
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public void fetchThumbnail(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchThumbnail() called with callback ={}", apiCallback);
        BinderPage page = binderFile.getFirstPage();
        if (page != null) {
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String requestId, String result) {
                    Log.i(TAG, "fetchThumbnail success with path = {}", result);
                    apiCallback.onCompleted(result);
                }

                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchThumbnail failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                    apiCallback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode), ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
                }

                @Override
                public void onProgressUpdate(String requestId, long bytes, long totalBytes) {

                }
            });
        } else {
            Log.w(TAG, "fetchThumbnail: no first page, no thumbnail path");
            apiCallback.onCompleted(null);
        }

    }

    @Override
    public String toString() {
        return "File{" + ", mName=" + name + ", mCreatedTime=" + createdTime + ", mUpdatedTime=" + updatedTime + ", mFolder=" + (parentFolder == null ? null : parentFolder.getName()) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }
}
