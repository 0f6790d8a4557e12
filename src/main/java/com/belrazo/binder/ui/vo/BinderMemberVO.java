/*
 * Carries a BinderMember's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBinderMember builds a new BinderMember that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderMember;

/**
 * A BinderMember handed between screens by its ids.
 */
public class BinderMemberVO extends EntityVO {

    public static final Creator<BinderMemberVO> CREATOR = new Creator<BinderMemberVO>() {
        @Override
        public BinderMemberVO createFromParcel(Parcel in) {
            return readFrom(new BinderMemberVO(), in);
        }

        @Override
        public BinderMemberVO[] newArray(int size) {
            return new BinderMemberVO[size];
        }
    };

    public BinderMemberVO copyFrom(BinderMember entity) {
        copyIds(entity);
        return this;
    }

    public BinderMember toBinderMember() {
        return fill(new BinderMember());
    }
}
