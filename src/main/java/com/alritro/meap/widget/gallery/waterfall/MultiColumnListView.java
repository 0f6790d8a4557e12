/*
 * A ScrollView whose single child is a horizontal row of equal-width vertical columns, into which
 * adapter items are dealt so that each one lands in the column that is currently shortest.
 * fillColumns empties every column and rebuilds all item views from the adapter, and it runs
 * whenever the adapter, its data, the column count or the view width changes. Item views are
 * always created fresh and never recycled.
 */
package com.alritro.meap.widget.gallery.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 瀑布流列表：适配器的各项依次放入当前最矮的一列，整体可纵向滚动
 */
public class MultiColumnListView extends ScrollView {

	private static final int DEFAULT_COLUMN_NUMBER = 2;

	/**
	 * Holds one child per column, indexed 0 to columnNumber-1; createColumns keeps that count in
	 * step with columnNumber.
	 */
	private final LinearLayout columnsLayout;
	private int columnNumber = DEFAULT_COLUMN_NUMBER;
	private ListAdapter adapter;

	/**
	 * Both changed and invalidated trigger the same full rebuild.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the content to at least the viewport height when the items are short.
		setFillViewport(true);
		columnsLayout = new LinearLayout(context);
		columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A ScrollView accepts only one direct child, so the columns live inside this row.
		addView(columnsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		createColumns();
	}

	private void createColumns() {
		columnsLayout.removeAllViews();
		for (int i = 0; i < columnNumber; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 gives each column an equal share of the row.
			columnsLayout.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * 设置列数（至少一列）
	 */
	public void setColumnNumber(int columnNumber) {
		// Clamping stops 0 or negative values, which would make fillColumns divide by zero and
		// leave no column to fill.
		this.columnNumber = Math.max(1, columnNumber);
		// The columns must be rebuilt before filling, because fillColumns reads exactly
		// columnNumber children.
		createColumns();
		fillColumns();
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaching the old adapter stops its changes from refilling this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillColumns();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only width matters, because column width and item heights depend on it. The refill is
		// posted so that it runs after the current layout pass.
		if (w != oldw) {
			// 宽度确定后按实际高度重新排列
			post(new Runnable() {
				@Override
				public void run() {
					fillColumns();
				}
			});
		}
	}

	private void fillColumns() {
		// Running total of measured item heights in pixels, one entry per column.
		int[] heights = new int[columnNumber];
		for (int c = 0; c < columnNumber; c++) {
			((ViewGroup) columnsLayout.getChildAt(c)).removeAllViews();
		}
		if (adapter == null) {
			return;
		}
		// For example, width 720, padding 10 and 10, and 2 columns gives 350 pixels per column.
		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columnNumber;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Ties go to the lowest index, so heights [300, 250, 250] pick column 1.
			int shortest = 0;
			for (int c = 1; c < columnNumber; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			LinearLayout column = (LinearLayout) columnsLayout.getChildAt(shortest);
			View item = adapter.getView(i, null, column);
			column.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Before the first layout the width is 0 and every item counts as 1, so items go
			// round-robin (for 5 items in 2 columns: 0, 1, 0, 1, 0) until onSizeChanged refills
			// with real heights.
			if (columnWidth > 0) {
				// Measured at the exact column width with unbounded height to get each item's
				// natural height.
				item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// At least 1, so zero-height items still advance the totals instead of all piling
				// into one column.
				heights[shortest] += Math.max(1, item.getMeasuredHeight());
			} else {
				heights[shortest] += 1;
			}
		}
	}
}
