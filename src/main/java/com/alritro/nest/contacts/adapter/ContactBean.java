/*
 * Wraps a User as an entry for the pinyin index bar list, holding the index letter and pinyin the
 * bar assigns plus a list item type and an icon. Being marked top drives both index hooks: such an
 * entry shows no suspension header and is not converted to pinyin.
 */
package com.alritro.nest.contacts.adapter;

import android.support.annotation.DrawableRes;

import com.alritro.meap.widget.IndexbarAndSuspension.BaseIndexPinyinBean;
import com.alritro.model.User;

/**
 * 功能：联系人的bean
 */
public final class ContactBean implements BaseIndexPinyinBean, ItemType {

    private User mUser;// 联系人实体
    private boolean mIsTop;
    private String mBaseIndexTag;
    private String mBaseIndexPinyin;

    /**
     * Starts as TYPE_NORMAL from the constructor; mIconRes stays 0 until setIcon is called.
     */
    private int mItemType;
    @DrawableRes
    private int mIconRes;

    public ContactBean(User user) {
        mUser = user;
        this.mItemType = TYPE_NORMAL;
    }

    public User getUser() {
        return mUser;
    }

    public void setTop(boolean top) {
        mIsTop = top;
    }

    /**
     * Top entries return false here and in isNeedToPinyin, so they get no floating header.
     */
    @Override
    public boolean isShowSuspension() {
        return !mIsTop;
    }

    /**
     * The floating header shows the same tag that the index uses.
     */
    @Override
    public String getSuspensionTag() {
        return mBaseIndexTag;
    }

    @Override
    public String getBaseIndexTag() {
        return mBaseIndexTag;
    }

    @Override
    public void setBaseIndexTag(String baseIndexTag) {
        mBaseIndexTag = baseIndexTag;
    }

    @Override
    public String getBaseIndexPinyin() {
        return mBaseIndexPinyin;
    }

    @Override
    public void setBaseIndexPinyin(String baseIndexPinyin) {
        mBaseIndexPinyin = baseIndexPinyin;
    }

    @Override
    public boolean isNeedToPinyin() {
        return !mIsTop;
    }

    /**
     * The user's name is the text handed back as the target, so mUser must not be null here.
     */
    @Override
    public String getTarget() {
        return mUser.getName();
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    @Override
    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    @Override
    @DrawableRes
    public int getIcon() {
        return mIconRes;
    }

    @Override
    public void setIcon(@DrawableRes int iconRes) {
        mIconRes = iconRes;
    }

}
