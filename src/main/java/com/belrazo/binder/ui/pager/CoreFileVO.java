/*
 * A parcelable pair of ids, id and objectId, so that a file can be put in an Intent or Bundle for
 * a page screen.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file of a binder handed to a page screen by its ids.
 */
public class CoreFileVO implements Parcelable {

    private String id;
    private String objectId;

    public static final Creator<CoreFileVO> CREATOR = new Creator<CoreFileVO>() {
        @Override
        public CoreFileVO createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes, id then objectId; changing one order
            // without the other swaps the two ids.
            CoreFileVO vo = new CoreFileVO();
            vo.id = in.readString();
            vo.objectId = in.readString();
            return vo;
        }

        @Override
        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
    }
}
