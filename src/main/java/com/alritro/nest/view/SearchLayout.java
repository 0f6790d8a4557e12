/*
 * Keeps a search bar above this layout's other children and lets the user pull it down or push it
 * back up with vertical drags. init measures the inflated R.layout.search view and gives it a
 * negative top margin equal to its height, so it starts just above the visible area.
 * onInterceptTouchEvent takes over a gesture once it has moved 10 pixels and is mostly vertical.
 * onTouchEvent then moves the bar's top margin with the finger, and on release snaps it fully open
 * or shut depending on whether the drag passed half the bar's height. mSearchViewState records
 * which end the bar last settled at.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alritro.rmad.R;

/**
 * @ClassName: SearchLayout
 * @Description: 添加search查询窗口的layout
 */
public class SearchLayout extends LinearLayout {
    private Context mContext;

    private View mSearchView;

    private static int mStateShow = 1;

    private static int mStateHidden = 2;

    private int mSearchViewState = mStateHidden;

    /**
     * Measured once in init; the margin limits and the snap threshold all come from it.
     */
    private int mSearchViewHeight;

    private int mDownX;

    private int mDownY;

    /**
     * Vertical drag since the last down, positive downward. It is static, so every SearchLayout
     * shares one value.
     */
    private static int mTempY;

    public SearchLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        this.mSearchView = LayoutInflater.from(mContext).inflate(
                R.layout.search, null);
        measureView(mSearchView);
        mSearchViewHeight = mSearchView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                mSearchViewHeight);
        // A margin of minus the height, such as -120 for a 120-pixel bar, places the bar just
        // above the top edge.
        params.topMargin = -mSearchViewHeight;
        this.addView(mSearchView, params);
    }

    /**
     * Measures the view before it is attached, so its height is known in init. Width gets an
     * unspecified spec. Height is exact only for a positive fixed height and unspecified
     * otherwise.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null root has no LayoutParams, so defaults are made here.
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down and short moves return false, so taps still reach the children.
        boolean flag = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 记录手指按下时的坐标
            mDownX = (int) ev.getRawX();
            mDownY = (int) ev.getRawY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            // Inside a 10-pixel square around the down point nothing is intercepted. Beyond it, a
            // drag is taken only if its vertical part is at least as large as the horizontal part:
            // dx 30, dy 12 stays with the child, while dx 5, dy 40 is intercepted.
            if (!((Math.abs(mDownY - ev.getRawY()) < 10) && (Math.abs(mDownX - ev.getRawX()) < 10))) {
                // 当手指拖动值大于10时，认为应该进行滚动，拦截子控件的事件
                if (Math.abs(ev.getRawX() - mDownX) > Math.abs(ev.getRawY() - mDownY)) {
                    flag = false;
                } else {
                    flag = true;
                }
            }
            break;
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // True by default, so this layout keeps receiving the gesture once it has taken the down.
        boolean flag = true;
        int moveX, moveY;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 记录手指按下时的坐标
            moveX = (int) event.getRawX();
            moveY = (int) event.getRawY();
            mDownX = moveX;
            mDownY = moveY;

            break;
        case MotionEvent.ACTION_MOVE:
            mTempY = (int) event.getRawY() - mDownY;
            // A downward drag while hidden moves the margin from -height toward 0 with the finger.
            // Past the height, for example 130 pixels on a 120-pixel bar, the margin is left as it
            // was and false is returned.
            if (mTempY > 0 && mSearchViewState == mStateHidden) {

                if ((-mSearchViewHeight + mTempY) <= 0) {

                    // 更新界面
                    LayoutParams params = (LayoutParams) mSearchView
                            .getLayoutParams();
                    params.topMargin = -mSearchViewHeight + mTempY;
                    mSearchView.setLayoutParams(params);
                    this.invalidate();
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (mTempY < 0 && mSearchViewState == mStateShow) {

                // An upward drag while shown sets the margin to the drag itself, down to -height;
                // a 50-pixel push gives -50.
                if ((mSearchViewHeight + mTempY) >= 0) {

                    // 更新界面
                    LayoutParams params = (LayoutParams) mSearchView
                            .getLayoutParams();
                    params.topMargin = mTempY;
                    mSearchView.setLayoutParams(params);
                    this.invalidate();
                    flag = true;
                } else {
                    flag = false;
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            // Past half the height, the bar snaps to the other end and the state flips. With a
            // 120-pixel bar, a 70-pixel pull opens it fully, while a 50-pixel pull takes the else
            // branch and sends it back to -120.
            if (Math.abs(mTempY) > mSearchViewHeight / 2) {
                if (mSearchViewState == mStateHidden) {
                    if (mTempY >= 0) {

                        // 更新界面
                        LayoutParams params = (LayoutParams) mSearchView
                                .getLayoutParams();
                        params.topMargin = 0;
                        mSearchView.setLayoutParams(params);
                        this.invalidate();
                        mSearchViewState = mStateShow;
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    if (mTempY <= 0) {

                        // 更新界面
                        LayoutParams params = (LayoutParams) mSearchView
                                .getLayoutParams();
                        params.topMargin = -mSearchViewHeight;
                        mSearchView.setLayoutParams(params);
                        this.invalidate();
                        mSearchViewState = mStateHidden;
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } else {
                // A short drag returns the bar to the end it started from and keeps the state.
                if (mSearchViewState == mStateHidden) {
                    if (mTempY >= 0) {

                        // 更新界面
                        LayoutParams params = (LayoutParams) mSearchView
                                .getLayoutParams();
                        params.topMargin = -mSearchViewHeight;
                        mSearchView.setLayoutParams(params);
                        this.invalidate();
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    if (mTempY <= 0) {

                        // 更新界面
                        LayoutParams params = (LayoutParams) mSearchView
                                .getLayoutParams();
                        params.topMargin = 0;
                        mSearchView.setLayoutParams(params);
                        this.invalidate();
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            }
            break;
        default:
            break;
        }

        return flag;
    }

}
