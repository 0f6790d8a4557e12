/*
 * Holds one list row's swipe menu: the Context its items are built with, the items in the order
 * they were added, and a view type.
 */
package com.alritro.nest.view.listview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后显示的菜单(由 SwipeMenuCreator 填充菜单项)
 */
public class SwipeMenu {

    private Context mContext;
    /**
     * getMenuItems hands out this list itself, so callers who change it change the menu.
     */
    private List<SwipeMenuItem> mItems;
    /**
     * Stays 0 until setViewType is called.
     */
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public void removeMenuItem(SwipeMenuItem item) {
        // SwipeMenuItem does not override equals, so only this exact object is removed; an item
        // that is not present leaves the list unchanged.
        mItems.remove(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return mItems.get(index);
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }
}
