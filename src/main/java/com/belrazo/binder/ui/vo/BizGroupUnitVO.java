/*
 * Carries a BizGroupUnit's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBizGroupUnit builds a new BizGroupUnit that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BizGroupUnit;

/**
 * A BizGroupUnit handed between screens by its ids.
 */
public class BizGroupUnitVO extends EntityVO {

    public static final Creator<BizGroupUnitVO> CREATOR = new Creator<BizGroupUnitVO>() {
        @Override
        public BizGroupUnitVO createFromParcel(Parcel in) {
            return readFrom(new BizGroupUnitVO(), in);
        }

        @Override
        public BizGroupUnitVO[] newArray(int size) {
            return new BizGroupUnitVO[size];
        }
    };

    public BizGroupUnitVO copyFrom(BizGroupUnit entity) {
        copyIds(entity);
        return this;
    }

    public BizGroupUnit toBizGroupUnit() {
        return fill(new BizGroupUnit());
    }
}
