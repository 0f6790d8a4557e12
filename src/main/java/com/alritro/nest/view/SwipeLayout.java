/*
 * Lays out a horizontal row whose first child fills the layout's width and pushes the rest past
 * the right edge; dragging left scrolls the row so those children come into view. A static
 * reference tracks the one open row, so opening a row closes the previous one and quickClose
 * closes whichever is open. Drags are taken from children once they pass the touch slop, and on
 * release the row snaps open or closed depending on how far it was pulled.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 左滑显示操作按钮的列表项: 第一个子视图为内容(占满宽度), 其后的子视图为向左滑出的操作按钮.
 * 同一时间只有一个列表项处于打开状态.
 */
public class SwipeLayout extends LinearLayout {

    public interface OnSwipeStateListener {
        void onSwipeState(boolean isSwiping);
    }

    /**
     * Shared by every SwipeLayout; it holds the open row so another row can close it, and it is
     * cleared when that row closes.
     */
    private static SwipeLayout sOpened;

    private boolean mSwipeEnabled = true;
    private OnSwipeStateListener mListener;
    private float mDownX;
    /**
     * Scroll offset at touch down, so a drag continues from a row that is already open.
     */
    private int mDownScroll;
    private boolean mSwiping;
    /**
     * The minimum horizontal travel, in pixels, before a move counts as a swipe.
     */
    private final int mTouchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 关闭当前打开的列表项 */
    public static void quickClose() {
        if (sOpened != null) {
            sOpened.closeSwipeView();
        }
    }

    public void enableSwipe(boolean enable) {
        mSwipeEnabled = enable;
        // Disabling also snaps the row shut, so a half-open menu does not stay showing.
        if (!enable) {
            closeSwipeView();
        }
    }

    public void setOnSwipeStateListener(OnSwipeStateListener listener) {
        mListener = listener;
    }

    public void closeSwipeView() {
        scrollTo(0, 0);
        // Clears the shared reference only when this row holds it, so closing a different row
        // still leaves the open one tracked.
        if (sOpened == this) {
            sOpened = null;
        }
    }

    private void openSwipeView() {
        if (sOpened != null && sOpened != this) {
            sOpened.closeSwipeView();
        }
        // Scrolling by the full menu width lines up the last button's right edge with the row's
        // right edge.
        scrollTo(getMenuWidth(), 0);
        sOpened = this;
    }

    private int getMenuWidth() {
        int width = 0;
        // Adds up the measured widths of every child after the first; with only the content child
        // this is zero, so the row cannot move.
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures the content again at the layout's full width, so it fills the row and the
        // buttons can be reached only by scrolling.
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownScroll = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once horizontal travel passes the slop, the gesture is taken from the children
                // and later events go to onTouchEvent; vertical travel is not checked.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    setSwiping(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownScroll = getScrollX();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: starting closed with down at x=300, a
                // move to x=240 scrolls by 60, kept between 0 and the menu width.
                int x = (int) (mDownScroll + mDownX - ev.getX());
                scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                setSwiping(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open when more than half the menu shows; with a 160px menu a scroll of 81
                // opens and a scroll of 80 closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    openSwipeView();
                } else {
                    closeSwipeView();
                }
                setSwiping(false);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setSwiping(boolean swiping) {
        // The listener hears only changes, not every move event.
        if (mSwiping != swiping) {
            mSwiping = swiping;
            if (mListener != null) {
                mListener.onSwipeState(swiping);
            }
        }
    }
}
