/*
 * Joins several list adapters end to end into one list. A position is resolved by walking the
 * adapters in order and subtracting each one's count until it falls inside one. View types are
 * shifted by the type counts of the adapters before it, so types from different adapters never
 * collide. Changes or invalidation in any child are forwarded as the same notification on the
 * merged adapter.
 */
package com.alritro.nest;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把几个列表适配器首尾相接成一个列表; 任一适配器数据变化时整个列表刷新
 */
public class MergedListAdapter<T extends ListAdapter> extends BaseAdapter {

    private final List<T> mAdapters = new ArrayList<T>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    @SafeVarargs
    public final void setAdapters(T... adapters) {
        // Detaching the previous adapters stops their changes from refreshing this list.
        for (T adapter : mAdapters) {
            adapter.unregisterDataSetObserver(mObserver);
        }
        mAdapters.clear();
        mAdapters.addAll(Arrays.asList(adapters));
        for (T adapter : mAdapters) {
            adapter.registerDataSetObserver(mObserver);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (T adapter : mAdapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (T adapter : mAdapters) {
            // For counts [3, 4], position 5 becomes 2 in the second adapter.
            if (position < adapter.getCount()) {
                return adapter.getItem(position);
            }
            position -= adapter.getCount();
        }
        // Past the end, null is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The merged position is used as the id, so ids shift when an earlier adapter changes
        // size.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (T adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        // At least 1, even with no adapters, because AbsListView requires a positive type count.
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (T adapter : mAdapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                // For type counts [2, 3], type 1 in the second adapter becomes 3. A negative type
                // such as IGNORE_ITEM_VIEW_TYPE is passed on unchanged, so it is not shifted into
                // a real type.
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (T adapter : mAdapters) {
            if (position < adapter.getCount()) {
                // The recycled view is passed through; the type offsets ensure a reused view came
                // from the same child adapter and type.
                return adapter.getView(position, convertView, parent);
            }
            position -= adapter.getCount();
        }
        return null;
    }
}
