/*
 * A ScrollView holding one vertical LinearLayout of fixed-height TextViews, with blank rows
 * padding each end so any item can sit in the middle row. The scroll position maps straight to the
 * selected index: scrollY divided by the row height, rounded. onScrollChanged keeps the highlight
 * in step while scrolling. After a finger lifts, mScrollChecker polls until scrolling stops, then
 * snapToNearest aligns to a row and notifies the listener. setOffset must be called before
 * setItems, which builds the padding from the offset at that moment.
 */
package com.alritro.nest.personalinfo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖向滚动的文字列表, 停止滚动后对齐到最近的一项, 居中项为选中项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex 选中项在 items 中的下标
         * @param item          选中项
         */
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout mContainer;
    private List<String> mItems = new ArrayList<String>();
    /** 选中项上下各显示的项数 */
    private int mOffset = 1;
    private int mItemHeight;
    private int mSelectedIndex = 0;
    private OnWheelViewListener mListener;

    /**
     * Polls every 50 ms. While scrollY still differs from the previous check the fling is running,
     * so it re-posts itself. Once two checks match, lastY goes back to -1 so the next round starts
     * fresh, and the wheel snaps.
     */
    private final Runnable mScrollChecker = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            snapToNearest();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        // Row height is 40dp in pixels, e.g. 80 px at density 2; every row and the wheel's height
        // are multiples of it.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        mOffset = Math.max(0, offset);
    }

    public int getOffset() {
        return mOffset;
    }

    public void setItems(List<String> items) {
        // Copied, so later changes to the caller's list do not reach the wheel; the selected index
        // is not reset here.
        mItems = new ArrayList<String>(items);
        mContainer.removeAllViews();
        // 首尾各补 offset 个空白项, 使第一项和最后一项也能滚到中间
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        for (String item : mItems) {
            mContainer.addView(createItemView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        // The wheel shows offset rows above and below the selected one: with offset 1 and 80 px
        // rows it is 240 px tall. Without layout params yet, the height is left to the layout.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = mItemHeight * (mOffset * 2 + 1);
            setLayoutParams(lp);
        }
        refreshItems();
    }

    private TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setSingleLine(true);
        tv.setText(text);
        return tv;
    }

    /** 设置选中项(items 下标) */
    public void setSeletion(final int position) {
        if (mItems.isEmpty()) {
            return;
        }
        // Clamped to the items: with 5 items, -2 becomes 0 and 9 becomes 4. The listener is not
        // called for this.
        mSelectedIndex = Math.max(0, Math.min(position, mItems.size() - 1));
        refreshItems();
        // Posted so the scroll runs after layout; before that the container has no height and
        // ScrollView clamps the scroll to 0. Item i's row top is at (offset + i) rows, so scrollY
        // of i rows puts it in the middle.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, mSelectedIndex * mItemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    public String getSeletedItem() {
        // null when there are no items.
        return mItems.isEmpty() ? null : mItems.get(mSelectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each lift or cancel removes the pending check and starts a new one, so only the last one
        // snaps.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mScrollChecker);
            postDelayed(mScrollChecker, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItemHeight > 0 && !mItems.isEmpty()) {
            // With 80 px rows, scrollY 130 gives 1.625, which rounds to 2. The result is clamped
            // to the last item so the bottom padding never counts as a selection.
            int index = Math.max(0, Math.min(Math.round((float) t / mItemHeight), mItems.size() - 1));
            if (index != mSelectedIndex) {
                mSelectedIndex = index;
                refreshItems();
            }
        }
    }

    private void snapToNearest() {
        if (mItems.isEmpty()) {
            return;
        }
        // Same rounding as onScrollChanged; the listener then fires even when the index did not
        // change.
        int index = Math.max(0, Math.min(Math.round((float) getScrollY() / mItemHeight), mItems.size() - 1));
        mSelectedIndex = index;
        // The smooth scroll moves less than half a row, so the onScrollChanged calls it causes
        // round to this same index and do not recolor.
        smoothScrollTo(0, index * mItemHeight);
        refreshItems();
        if (mListener != null) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    /** 选中项黑色, 其余灰色 */
    private void refreshItems() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView tv = (TextView) mContainer.getChildAt(i);
            // Child i holds item i - offset; padding rows fall outside the item range and so
            // always get the grey color.
            tv.setTextColor(i - mOffset == mSelectedIndex ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }
}
