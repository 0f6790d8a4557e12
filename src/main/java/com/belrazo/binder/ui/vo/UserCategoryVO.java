/*
 * Carries a UserCategory between screens as a Parcelable. The entity goes in through copyFrom,
 * which returns this for chaining, and comes out through toUserCategory, which fills a new
 * UserCategory. CREATOR rebuilds an instance from a Parcel with readFrom.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserCategory;

/**
 * A UserCategory handed between screens by its ids.
 */
public class UserCategoryVO extends EntityVO {

    /**
     * Found by Android under the field name CREATOR whenever a UserCategoryVO is read back from a
     * Parcel.
     */
    public static final Creator<UserCategoryVO> CREATOR = new Creator<UserCategoryVO>() {
        @Override
        public UserCategoryVO createFromParcel(Parcel in) {
            return readFrom(new UserCategoryVO(), in);
        }

        @Override
        public UserCategoryVO[] newArray(int size) {
            return new UserCategoryVO[size];
        }
    };

    public UserCategoryVO copyFrom(UserCategory entity) {
        copyIds(entity);
        return this;
    }

    public UserCategory toUserCategory() {
        return fill(new UserCategory());
    }
}
