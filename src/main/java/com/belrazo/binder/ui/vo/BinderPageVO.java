/*
 * Carries a BinderPage's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBinderPage builds a new BinderPage that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * A BinderPage handed between screens by its ids.
 */
public class BinderPageVO extends EntityVO {

    public static final Creator<BinderPageVO> CREATOR = new Creator<BinderPageVO>() {
        @Override
        public BinderPageVO createFromParcel(Parcel in) {
            return readFrom(new BinderPageVO(), in);
        }

        @Override
        public BinderPageVO[] newArray(int size) {
            return new BinderPageVO[size];
        }
    };

    public BinderPageVO copyFrom(BinderPage entity) {
        copyIds(entity);
        return this;
    }

    public BinderPage toBinderPage() {
        return fill(new BinderPage());
    }
}
