package com.obvivex.betalksdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.chat.impl.FolderImpl;

public class Folder implements Parcelable {
    private com.belrazo.sdk.chat.model.Folder belrazoFolder;

    public Folder(com.belrazo.sdk.chat.model.Folder folder) {
        this.belrazoFolder = folder;
    }

    /**
     * Null-safe unwrap: a null Folder gives null.
     */
    public static com.belrazo.sdk.chat.model.Folder getFolder(Folder folder) {
        return folder == null ? null : folder.belrazoFolder;
    }

    /**
     * Get the chat to which this Folder belongs.
     *
     * @return Chat object
     */
    public Chat getChat() {
        // Never null; a new Chat wrapper is made on each call.
        return new Chat(belrazoFolder.getChat());
    }

    /**
     * Get created time of the folder.
     *
     * @return long value of timestamp
     */
    public long getCreatedTime() {
        return belrazoFolder.getCreatedTime();
    }

    /**
     * Get name of the folder.
     *
     * @return String value
     */
    public String getName() {
        return belrazoFolder.getName();
    }

    /**
     * Get parent folder of this folder
     *
     * @return Folder object
     */
    public Folder getParentFolder() {
        com.belrazo.sdk.chat.model.Folder folder = belrazoFolder.getParentFolder();
        // Returns null when the SDK reports no parent, so walking up the tree ends on null.
        return folder == null ? null : new Folder(folder);
    }

    /**
     * Get last updated time of the folder.
     *
     * @return long value of timestamp
     */
    public long getUpdatedTime() {
        return belrazoFolder.getUpdatedTime();
    }

    public int describeContents() {
        return belrazoFolder.describeContents();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the wrapped folder's own layout, which createFromParcel reads back with
        // FolderImpl.CREATOR.
        belrazoFolder.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            // Must match writeToParcel: it reads a FolderImpl parcel and wraps it.
            return new Folder(FolderImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
