/*
 * Carries a UserObject between screens as a Parcelable. copyFrom takes the entity and returns
 * this, toUserObject fills a new UserObject from the stored values, and CREATOR reads an instance
 * back from a Parcel through readFrom.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserObject;

/**
 * A UserObject handed between screens by its ids.
 */
public class UserObjectVO extends EntityVO {

    /**
     * Required under this exact name so that Android can unparcel the object.
     */
    public static final Creator<UserObjectVO> CREATOR = new Creator<UserObjectVO>() {
        @Override
        public UserObjectVO createFromParcel(Parcel in) {
            return readFrom(new UserObjectVO(), in);
        }

        @Override
        public UserObjectVO[] newArray(int size) {
            return new UserObjectVO[size];
        }
    };

    public UserObjectVO copyFrom(UserObject entity) {
        copyIds(entity);
        return this;
    }

    public UserObject toUserObject() {
        return fill(new UserObject());
    }
}
