/*
 * Carries a BinderFolder's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBinderFolder builds a new BinderFolder that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * A BinderFolder handed between screens by its ids.
 */
public class BinderFolderVO extends EntityVO {

    public static final Creator<BinderFolderVO> CREATOR = new Creator<BinderFolderVO>() {
        @Override
        public BinderFolderVO createFromParcel(Parcel in) {
            return readFrom(new BinderFolderVO(), in);
        }

        @Override
        public BinderFolderVO[] newArray(int size) {
            return new BinderFolderVO[size];
        }
    };

    public BinderFolderVO copyFrom(BinderFolder entity) {
        copyIds(entity);
        return this;
    }

    public BinderFolder toBinderFolder() {
        return fill(new BinderFolder());
    }
}
