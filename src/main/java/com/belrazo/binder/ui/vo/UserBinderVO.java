/*
 * Carries a UserBinder between screens as a Parcelable. copyFrom loads it from an entity and
 * returns this, so a caller can build and wrap it in one expression. CREATOR rebuilds it from a
 * Parcel through readFrom, and toUserBinder fills a new entity from it.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A UserBinder handed between screens by its ids.
 */
public class UserBinderVO extends EntityVO {

    /**
     * Android looks this field up by the name CREATOR when it unparcels the object.
     */
    public static final Creator<UserBinderVO> CREATOR = new Creator<UserBinderVO>() {
        @Override
        public UserBinderVO createFromParcel(Parcel in) {
            return readFrom(new UserBinderVO(), in);
        }

        @Override
        public UserBinderVO[] newArray(int size) {
            return new UserBinderVO[size];
        }
    };

    public UserBinderVO copyFrom(UserBinder entity) {
        copyIds(entity);
        return this;
    }

    public UserBinder toUserBinder() {
        return fill(new UserBinder());
    }
}
