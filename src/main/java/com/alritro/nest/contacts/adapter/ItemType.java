/*
 * Defines the four item kinds used in the index bar list, and the getters and setters for an
 * item's kind and drawable icon.
 */
package com.alritro.nest.contacts.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能：索引条中的Item的类型
 */
public interface ItemType {

    int TYPE_TOP = 0;//置顶
    int TYPE_SEPARATOR = 1;//分割线
    int TYPE_NORMAL = 2;//普通
    int TYPE_DEPT = 3; //部门

    /**
     * Source-retained IntDef, so lint checks that only these four constants are used where
     * ITEMTYPE is annotated.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_TOP, TYPE_SEPARATOR, TYPE_NORMAL, TYPE_DEPT})
    @interface ITEMTYPE{}

    int getItemType();

    void setItemType(int itemType);

    @DrawableRes
    int getIcon();

    //设置图片的资源
    void setIcon(@DrawableRes int iconRes);
}
