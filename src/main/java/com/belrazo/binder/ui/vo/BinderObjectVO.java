/*
 * Carries a binder through a Parcel. copyFrom stores both ids through EntityVO, but toBinderObject
 * rebuilds the binder from the object id alone, through BinderObject's constructor, so the item id
 * plays no part in the result.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * A binder handed between screens by its id (the object id).
 */
public class BinderObjectVO extends EntityVO {

    public static final Creator<BinderObjectVO> CREATOR = new Creator<BinderObjectVO>() {
        @Override
        public BinderObjectVO createFromParcel(Parcel in) {
            return readFrom(new BinderObjectVO(), in);
        }

        @Override
        public BinderObjectVO[] newArray(int size) {
            return new BinderObjectVO[size];
        }
    };

    public BinderObjectVO copyFrom(BinderObject binder) {
        copyIds(binder);
        return this;
    }

    public BinderObject toBinderObject() {
        return new BinderObject(objectId);
    }
}
