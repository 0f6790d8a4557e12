package com.obvivex.betalksdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.chat.impl.FileImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.User;

/**
 * Class represents a file of a Chat.
 */
public class File implements Parcelable {
    /**
     * For a SignFile this is the same object as its own field, since the subclass passes it to
     * this constructor.
     */
    private com.belrazo.sdk.chat.model.File belrazoFile;

    public File(com.belrazo.sdk.chat.model.File file) {
        this.belrazoFile = file;
    }

    /**
     * Null-safe unwrap: a null File gives null.
     */
    public static com.belrazo.sdk.chat.model.File getFile(File file) {
        return file == null ? null : file.belrazoFile;
    }

    /**
     * Fetch the thumbnail of this asset object.
     */
    public void fetchThumbnail(ApiCallback<String> apiCallback) {
        belrazoFile.fetchThumbnail(ApiAdapters.toStringCallback(apiCallback));
    }

    /**
     * Get the chat to which this Asset belongs.
     *
     * @return Chat object
     */
    public Chat getChat() {
        return new Chat(belrazoFile.getChat());
    }

    /**
     * Get created time of the asset.
     *
     * @return long value of timestamp
     */
    public long getCreatedTime() {
        return belrazoFile.getCreatedTime();
    }

    /**
     * Get name of the asset.
     *
     * @return String value
     */
    public String getName() {
        return belrazoFile.getName();
    }

    /**
     * Get parent folder of this file
     *
     * @return Folder object
     */
    public Folder getParentFolder() {
        com.belrazo.sdk.chat.model.Folder folder = belrazoFile.getParentFolder();
        // Unlike getChat and getCreator, this returns null when there is no parent folder.
        return folder == null ? null : new Folder(folder);
    }

    /**
     * Get last updated time of the asset.
     *
     * @return long value of timestamp
     */
    public long getUpdatedTime() {
        return belrazoFile.getUpdatedTime();
    }

    @Override
    public int describeContents() {
        return belrazoFile.describeContents();
    }

    public User getCreator() {
        // Never null. The User wrapper is built even if the SDK returns no creator.
        return new User(belrazoFile.getCreator());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is whatever the wrapped file writes, and createFromParcel below must
        // read the same layout.
        belrazoFile.writeToParcel(dest, flags);
    }

    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            // Rebuilds the wrapped file with FileImpl.CREATOR.
            return new File(FileImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

}
