/*
 * Describes one swipe-menu entry: its id, title text, color and size, icon, background and width.
 * The int-resource overloads resolve strings and drawables through the Context given at
 * construction. Ints stay 0 and objects stay null until they are set.
 */
package com.alritro.nest.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单中的一项: 背景、图标、标题和宽度
 */
public class SwipeMenuItem {

    private int id;
    private Context mContext;
    private String title;
    private Drawable icon;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        // An int argument picks this overload rather than setTitle(String). It looks the value up
        // as a string resource and throws Resources.NotFoundException if there is no such id.
        setTitle(mContext.getString(resId));
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIcon(int resId) {
        // Loads the drawable from the constructor's Context and replaces any icon set before. An
        // unknown id throws Resources.NotFoundException.
        this.icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        // Like setIcon(int), this replaces the background that is stored at the moment of the
        // call.
        this.background = mContext.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
