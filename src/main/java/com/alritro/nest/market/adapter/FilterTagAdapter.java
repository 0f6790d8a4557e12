/*
 * Supplies tag views to a FilterFlowLayout from a raw List, one view per item. The layout is
 * registered through setLayout, and notifyDataChanged hands this adapter back to it so it rebuilds
 * its tags from the current list.
 */
package com.alritro.nest.market.adapter;

import android.view.View;

import com.alritro.nest.market.view.FilterFlowLayout;

import java.util.List;

/**
 * The tags of a {@link FilterFlowLayout}: one view a data item; notifyDataChanged rebuilds the layout's views.
 */
public abstract class FilterTagAdapter {

    /**
     * May be null: getCount then reports zero, but getItem still calls get on it.
     */
    private final List mDatas;

    private FilterFlowLayout mLayout;

    public FilterTagAdapter(List datas) {
        mDatas = datas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(FilterFlowLayout parent, int position, Object o);

    public void setLayout(FilterFlowLayout layout) {
        mLayout = layout;
    }

    /**
     * Does nothing until setLayout has been given a non-null layout; the list itself is not
     * re-read here, only by the layout.
     */
    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.setAdapter(this);
        }
    }
}
