/*
 * Carries a BinderFeed's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBinderFeed builds a new BinderFeed that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * A BinderFeed handed between screens by its ids.
 */
public class BinderFeedVO extends EntityVO {

    public static final Creator<BinderFeedVO> CREATOR = new Creator<BinderFeedVO>() {
        @Override
        public BinderFeedVO createFromParcel(Parcel in) {
            return readFrom(new BinderFeedVO(), in);
        }

        @Override
        public BinderFeedVO[] newArray(int size) {
            return new BinderFeedVO[size];
        }
    };

    public BinderFeedVO copyFrom(BinderFeed entity) {
        copyIds(entity);
        return this;
    }

    public BinderFeed toBinderFeed() {
        return fill(new BinderFeed());
    }
}
