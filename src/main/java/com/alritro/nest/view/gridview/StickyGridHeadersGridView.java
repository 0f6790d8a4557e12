/*
 * A ListView that shows a grouped grid. An inner row adapter splits the user's adapter into list
 * rows, each row either a full-width group header or a horizontal strip of up to mNumColumns
 * cells, and fills those rows with the user's item and header views. The rows are rebuilt whenever
 * the user's adapter reports a change or the column count changes. The list rows themselves are
 * disabled; each cell carries its own click listener that reports the data position to the
 * listener set through setOnItemClickListener. dispatchDraw paints the header of the topmost group
 * over the list and pushes it up as the next group's header arrives.
 */
package com.alritro.nest.view.gridview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分组标题的网格: 每行显示 numColumns(布局属性 android:numColumns, 默认 4)个条目,
 * 相邻且 getHeaderId 相同的条目归为一组, 组前显示整行标题, 当前组的标题吸附在顶部.
 * 条目点击回调中的 position 为数据位置; 支持一个整行的 footer.
 */
public class StickyGridHeadersGridView extends ListView {

    /**
     * Only numColumns is read from the layout attributes, so index 0 in the TypedArray refers to
     * it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.numColumns};

    /**
     * Columns per item row; it stays positive because both init and setNumColumns ignore values
     * below 1.
     */
    private int mNumColumns = 4;
    private ListAdapter mAdapter;
    private RowAdapter mRowAdapter;
    private View mFooterView;
    private OnItemClickListener mOnItemClickListener;

    /** 吸顶标题 */
    private View mStickyHeader;
    /**
     * Reset to -1 when the rows are rebuilt or the adapter is replaced; dispatchDraw fetches a new
     * header view whenever this differs from the header id of the top row.
     */
    private long mStickyHeaderId = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        init(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            int columns = a.getInt(0, 4);
            a.recycle();
            if (columns > 0) {
                mNumColumns = columns;
            }
        }
        setDivider(null);
        setDividerHeight(0);
    }

    public void setNumColumns(int numColumns) {
        if (numColumns > 0) {
            mNumColumns = numColumns;
            if (mRowAdapter != null) {
                // Strips are regrouped for the new width; getView builds a fresh strip when a
                // recycled one has a different cell count.
                mRowAdapter.rebuild();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mRowAdapter != null) {
            // mAdapter still holds the previous adapter here, so the old row adapter's observer is
            // removed from it and it no longer triggers rebuilds.
            mAdapter.unregisterDataSetObserver(mRowAdapter.mObserver);
        }
        mAdapter = adapter;
        // The RowAdapter constructor reads mAdapter, so the assignment above must come first.
        mRowAdapter = adapter == null ? null : new RowAdapter();
        // The cached sticky header belongs to the old adapter and is dropped.
        mStickyHeader = null;
        mStickyHeaderId = -1;
        super.setAdapter(mRowAdapter);
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /** 行间距: 行与行之间没有间隔 */
    public int getVerticalSpacing() {
        return getDividerHeight();
    }

    /** 网格的行(StickyGridHeadersBaseAdapterWrapper), footer 之外 */
    @Override
    public ListAdapter getAdapter() {
        // Callers get the row adapter, not the adapter passed to setAdapter, so positions here are
        // rows, not data items.
        return mRowAdapter;
    }

    /** 整行 footer, 只保留一个 */
    @Override
    public void addFooterView(View v) {
        if (mFooterView != null) {
            removeFooterView(mFooterView);
        }
        mFooterView = v;
        // a row of the list, with the list's layout params (the list reads them also while the footer is not shown)
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added as not selectable and with no data object.
        super.addFooterView(v, null, false);
    }

    public View getFooterView() {
        return mFooterView;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Kept here and not handed to ListView, because list rows are disabled and clicks arrive
        // through the cell listeners set in getView.
        mOnItemClickListener = listener;
    }

    // ---------------------------------------------------------------- 行的划分

    /** 一行: header 行或若干条目 */
    private static class Row {
        /**
         * For a header row, first is the first data position of its group and count stays 0. For
         * an item row, first and count give the data positions it shows, with count between 1 and
         * mNumColumns.
         */
        boolean header;
        int first;
        int count;
        long headerId;
    }

    private class RowAdapter extends StickyGridHeadersBaseAdapterWrapper {

        private final List<Row> mRows = new ArrayList<Row>();
        /**
         * Registered on the user adapter in the constructor and removed by setAdapter when the
         * adapter is replaced.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
            }
        };

        RowAdapter() {
            super(mAdapter);
            mAdapter.registerDataSetObserver(mObserver);
            buildRows();
        }

        void rebuild() {
            buildRows();
            // Row positions may have shifted, so the cached sticky header id is cleared.
            mStickyHeaderId = -1;
            notifyDataSetChanged();
        }

        /**
         * Example with 3 columns and header ids A, A, A, A, B: the rows are header A, items 0 to
         * 2, item 3, header B, item 4. Without a StickyGridHeadersSimpleAdapter every item falls
         * into one group with id 0, no header rows are made, and items are simply cut into strips.
         */
        private void buildRows() {
            mRows.clear();
            int count = mAdapter.getCount();
            StickyGridHeadersSimpleAdapter simple = mAdapter instanceof StickyGridHeadersSimpleAdapter
                    ? (StickyGridHeadersSimpleAdapter) mAdapter : null;
            int i = 0;
            while (i < count) {
                long headerId = simple == null ? 0 : simple.getHeaderId(i);
                if (simple != null) {
                    Row header = new Row();
                    header.header = true;
                    header.first = i;
                    header.headerId = headerId;
                    mRows.add(header);
                }
                int groupEnd = i;
                // Stops at the first item whose header id differs; only adjacent items are
                // grouped, so an id that repeats later starts a new group.
                while (groupEnd < count && (simple == null || simple.getHeaderId(groupEnd) == headerId)) {
                    groupEnd++;
                }
                for (int start = i; start < groupEnd; start += mNumColumns) {
                    Row row = new Row();
                    row.first = start;
                    row.count = Math.min(mNumColumns, groupEnd - start);
                    row.headerId = headerId;
                    mRows.add(row);
                }
                i = groupEnd;
            }
        }

        Row getRow(int position) {
            return mRows.get(position);
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is header rows held in a FrameLayout and type 1 is item strips in a
            // LinearLayout, so a recycled view arrives as the matching container.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).header ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // 点击由每个格子自行处理
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = mRows.get(position);
            if (row.header) {
                // The header is wrapped in a FrameLayout holder, and the holder's current child is
                // offered back to the header adapter for reuse.
                FrameLayout holder = convertView instanceof FrameLayout ? (FrameLayout) convertView : null;
                View old = holder != null && holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                View header = ((StickyGridHeadersSimpleAdapter) mAdapter).getHeaderView(row.first, old, holder);
                if (holder == null) {
                    holder = new FrameLayout(getContext());
                    holder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // A different header view replaces the old child; detach first removes it from any
                // parent it still has, because a view cannot be added to a second parent.
                if (header != old) {
                    holder.removeAllViews();
                    detach(header);
                    holder.addView(header);
                }
                return holder;
            }
            LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
            // A recycled strip with a different cell count is discarded, and a new one is made
            // with equal-weight cells.
            if (line == null || line.getChildCount() != mNumColumns) {
                line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int c = 0; c < mNumColumns; c++) {
                    FrameLayout cell = new FrameLayout(getContext());
                    line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int c = 0; c < mNumColumns; c++) {
                FrameLayout cell = (FrameLayout) line.getChildAt(c);
                // Cells past row.count, in the last strip of a group, stay in the layout but
                // invisible, so the other cells keep the same width.
                if (c < row.count) {
                    // Example: row.first 8 in column 2 gives data position 10, which is the
                    // position the click listener reports.
                    final int dataPosition = row.first + c;
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    View item = mAdapter.getView(dataPosition, old, cell);
                    if (item != old) {
                        cell.removeAllViews();
                        detach(item);
                        cell.addView(item);
                    }
                    cell.setVisibility(View.VISIBLE);
                    // A fresh listener is attached on each bind because the captured data position
                    // changes when strips are recycled.
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(StickyGridHeadersGridView.this, v,
                                        dataPosition, mAdapter.getItemId(dataPosition));
                            }
                        }
                    });
                } else {
                    cell.setOnClickListener(null);
                    // Clearing the listener leaves the cell clickable, so clickable is switched
                    // off explicitly.
                    cell.setClickable(false);
                    cell.setVisibility(View.INVISIBLE);
                }
            }
            return line;
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    // ---------------------------------------------------------------- 吸顶标题

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRowAdapter == null || !(mAdapter instanceof StickyGridHeadersSimpleAdapter)
                || getChildCount() == 0) {
            return;
        }
        // Converts the first visible list position into a row index by skipping the list's header
        // views.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= mRowAdapter.getCount()) {
            return;
        }
        Row row = mRowAdapter.getRow(first);
        // 第一行本身是完全可见的标题时无需吸顶
        if (row.header && getChildAt(0).getTop() >= 0) {
            return;
        }
        // A new header view is requested only when the top row belongs to a different group; the
        // cached view is passed in as convertView for reuse.
        if (mStickyHeader == null || mStickyHeaderId != row.headerId) {
            mStickyHeader = ((StickyGridHeadersSimpleAdapter) mAdapter).getHeaderView(row.first, mStickyHeader, this);
            mStickyHeaderId = row.headerId;
        }
        // The header is measured at the list's inner width and at its own preferred height, then
        // laid out at the origin; the canvas translation below positions it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        // 下一组的标题顶上来时把当前标题推出
        int offset = 0;
        // Scans the rows below the top one for the first header row. If that row's top lies within
        // the sticky header's height, the sticky header is shifted up by the overlap: header
        // height 40 and next header top 25 give an offset of -15.
        for (int i = 1; i < getChildCount(); i++) {
            int pos = first + i;
            if (pos < mRowAdapter.getCount() && mRowAdapter.getRow(pos).header) {
                int top = getChildAt(i).getTop();
                if (top < mStickyHeader.getMeasuredHeight()) {
                    offset = top - mStickyHeader.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }
}
