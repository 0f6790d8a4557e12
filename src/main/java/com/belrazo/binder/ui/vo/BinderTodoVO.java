/*
 * Carries a BinderTodo's item and object ids through a Parcel. copyFrom reads both ids from the
 * entity, and toBinderTodo builds a new BinderTodo that holds those two ids and nothing else.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderTodo;

/**
 * A BinderTodo handed between screens by its ids.
 */
public class BinderTodoVO extends EntityVO {

    public static final Creator<BinderTodoVO> CREATOR = new Creator<BinderTodoVO>() {
        @Override
        public BinderTodoVO createFromParcel(Parcel in) {
            return readFrom(new BinderTodoVO(), in);
        }

        @Override
        public BinderTodoVO[] newArray(int size) {
            return new BinderTodoVO[size];
        }
    };

    public BinderTodoVO copyFrom(BinderTodo entity) {
        copyIds(entity);
        return this;
    }

    public BinderTodo toBinderTodo() {
        return fill(new BinderTodo());
    }
}
