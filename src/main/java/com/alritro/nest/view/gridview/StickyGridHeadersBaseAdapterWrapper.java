/*
 * Base adapter that keeps the list adapter given to a grid and can present it as a
 * StickyGridHeadersBaseAdapter. An adapter that already is one is passed through unchanged.
 * Otherwise a grouped view is built: its groups are runs of adjacent items sharing a header id
 * when the delegate is a StickyGridHeadersSimpleAdapter, and there are no groups for any other
 * delegate. Items, ids, views and observers are forwarded to the delegate, and the grouping is
 * recomputed on each query, so data changes show without rebuilding anything.
 */
package com.alritro.nest.view.gridview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 网格交给列表的适配器(StickyGridHeadersGridView 的行): getWrappedAdapter 返回网格设置的适配器,
 * 以分组(StickyGridHeadersBaseAdapter)的形式: StickyGridHeadersSimpleAdapter 中相邻且 getHeaderId
 * 相同的条目为一组; 本身即为分组适配器时原样返回; 其他适配器没有分组.
 */
public abstract class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {

    private final ListAdapter mDelegate;

    protected StickyGridHeadersBaseAdapterWrapper(ListAdapter delegate) {
        mDelegate = delegate;
    }

    public StickyGridHeadersBaseAdapter getWrappedAdapter() {
        if (mDelegate instanceof StickyGridHeadersBaseAdapter) {
            return (StickyGridHeadersBaseAdapter) mDelegate;
        }
        // A new grouped view is created on each call; it keeps no copy of the grouping.
        return new Grouped();
    }

    /** 按 header id 分组的视图 */
    private class Grouped extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        /** 第 header 组的第一个条目位置, 最后一个元素为条目总数 */
        private int[] starts() {
            int count = mDelegate.getCount();
            if (!(mDelegate instanceof StickyGridHeadersSimpleAdapter) || count == 0) {
                return new int[]{count};
            }
            StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) mDelegate;
            // Example: header ids A, A, B, B, B give starts {0, 2, 5}. Groups begin at 0 and 2,
            // and 5 is the item count, so the group sizes are 2 and 3. An empty or non-simple
            // delegate yields just {count}, which means zero groups.
            int[] starts = new int[count + 1];
            int n = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0 || simple.getHeaderId(i) != simple.getHeaderId(i - 1)) {
                    starts[n++] = i;
                }
            }
            starts[n++] = count;
            int[] out = new int[n];
            System.arraycopy(starts, 0, out, 0, n);
            return out;
        }

        @Override
        public int getNumHeaders() {
            // Walks all items again on every call.
            return starts().length - 1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The header view is requested for the group's first item position.
            return ((StickyGridHeadersSimpleAdapter) mDelegate).getHeaderView(starts()[position], convertView, parent);
        }

        @Override
        public int getCountForHeader(int header) {
            int[] starts = starts();
            return starts[header + 1] - starts[header];
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mDelegate.getView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }
    }
}
