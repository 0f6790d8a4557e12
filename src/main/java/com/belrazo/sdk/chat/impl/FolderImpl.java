/*
 * Wraps a binder folder as the SDK's read-only Folder. It copies the name, the timestamps and the
 * parent when it is built, and keeps the BinderFolder for binder-level calls such as subscribing
 * to sub-files. Parceling keeps only the folder's id and object id, so a folder read back from a
 * parcel is rebuilt from a bare BinderFolder that carries just those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

public class FolderImpl implements Folder {
    private final String name;
    private final long updatedTime;
    private final long createdTime;

    private final Folder parentFolder;
    private final BinderFolder binderFolder; // inner object

    public FolderImpl(BinderFolder folder) {
        this.name = folder.getName();
        this.updatedTime = folder.getUpdatedTime();
        this.createdTime = folder.getCreatedTime();
        // The parent is wrapped recursively, so building one folder also builds a FolderImpl for
        // each of its ancestors up to the folder with no parent.
        this.parentFolder = folder.getParent() == null ? null : new FolderImpl(folder.getParent());
        this.binderFolder = folder;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getUpdatedTime() {
        return this.updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    @Override
    public Folder getParentFolder() {
        return this.parentFolder;
    }

    @Override
    public Chat getChat() {
        // The chat is looked up by the folder's object id on every call, and a new ChatImpl is
        // built each time; it returns null when no user binder is found.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFolder.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    public BinderFolder getBinderFolder() {
        return this.binderFolder;
    }

    @Override
    public String toString() {
        return "Folder{" +
                ", mName=" + name +
                ", mCreatedTime=" + createdTime +
                ", mUpdatedTime=" + updatedTime +
                ", mParentFolder=" + (parentFolder == null ? null : parentFolder.getName()) +
                '}';
    }

    // Parcelable implementation.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only these two strings are written, and readFromParcel reads them back in the same
        // order, id first.
        out.writeString(binderFolder.getId());
        out.writeString(binderFolder.getObjectId());
    }

    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {
        @Override
        public FolderImpl createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FolderImpl[] newArray(int size) {
            return newFolderArray(size);
        }

        public FolderImpl[] newFolderArray(int size) {
            return new FolderImpl[size];
        }

        // The name, timestamps and parent of the result come from this new BinderFolder, which has
        // only its id and object id set.
        public FolderImpl readFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            BinderFolder folder = new BinderFolder();
            folder.setId(id);
            folder.setObjectId(objectId);
            return new FolderImpl(folder);
        }
    };
}
