// Stands in for MaterialRefreshLayout: wraps one scrollable child; pulling it down past its top refreshes, pulling up past its bottom loads more, with a progress bar shown meanwhile.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int mTouchSlop;
    private final int mPullDistance;
    private final int mIndicatorHeight;
    private View mContent;
    private FrameLayout mHeader;
    private FrameLayout mFooter;
    private MaterialRefreshListener mListener;
    private int mWaveColor = 0;
    private boolean mWaveShow = true;
    private boolean mOverlay = false;
    private boolean mLoadMore = false;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private int mPulling = PULL_NONE;
    private float mDownY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mPullDistance = (int) (70 * density);
        mIndicatorHeight = (int) (56 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureIndicators();
    }

    private void ensureIndicators() {
        if (mHeader != null) {
            return;
        }
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        mHeader = indicator(Gravity.TOP);
        mFooter = indicator(Gravity.BOTTOM);
    }

    /**
     * Unlike the library, which draws a wave and a circular progress ring, the indicator here is a
     * plain ProgressBar centred in a FrameLayout, sized two thirds of the indicator height.
     */
    private FrameLayout indicator(int gravity) {
        FrameLayout indicator = new FrameLayout(getContext());
        ProgressBar progress = new ProgressBar(getContext());
        indicator.addView(progress, new LayoutParams(mIndicatorHeight * 2 / 3, mIndicatorHeight * 2 / 3, Gravity.CENTER));
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight, gravity));
        return indicator;
    }

    public void setWaveColor(int waveColor) {
        mWaveColor = waveColor;
    }

    /** True lets the indicator float over the content; false moves the content aside while it shows. */
    public void setIsOverLay(boolean overlay) {
        mOverlay = overlay;
    }

    /** Whether the indicator gets the wave colour as its background. */
    public void setWaveShow(boolean waveShow) {
        mWaveShow = waveShow;
    }

    /** Whether pulling up at the bottom loads more. */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
        show(mHeader, false);
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
        show(mFooter, false);
    }

    private void show(FrameLayout indicator, boolean visible) {
        ensureIndicators();
        // The wave colour only becomes a flat background colour here, and none when wave showing
        // is off; the library paints it as an animated wave behind its progress ring.
        indicator.setBackgroundColor(mWaveShow ? mWaveColor : 0);
        indicator.setVisibility(visible ? VISIBLE : GONE);
        indicator.bringToFront();
        if (mContent != null && !mOverlay) {
            ViewGroup.LayoutParams params = mContent.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) params;
                int offset = visible ? mIndicatorHeight : 0;
                if (indicator == mHeader) {
                    margins.topMargin = offset;
                } else {
                    margins.bottomMargin = offset;
                }
                mContent.setLayoutParams(margins);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureIndicators();
        if (mContent == null || mRefreshing || mLoadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPulling == PULL_NONE && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && !mContent.canScrollVertically(-1)) {
                        mPulling = PULL_DOWN;
                    } else if (dy < 0 && mLoadMore && !mContent.canScrollVertically(1)) {
                        mPulling = PULL_UP;
                    }
                }
                break;
            default:
                break;
        }
        return mPulling != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == PULL_NONE) {
            return super.onTouchEvent(ev);
        }
        float distance = Math.abs(ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPulling == PULL_DOWN) {
                    mHeader.setAlpha(Math.min(1f, distance / mPullDistance));
                    show(mHeader, true);
                } else {
                    mFooter.setAlpha(Math.min(1f, distance / mPullDistance));
                    show(mFooter, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulling = mPulling;
                mPulling = PULL_NONE;
                boolean ready = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mPullDistance;
                if (pulling == PULL_DOWN) {
                    if (ready) {
                        mRefreshing = true;
                        mHeader.setAlpha(1f);
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        finishRefresh();
                    }
                } else {
                    if (ready) {
                        mLoadingMore = true;
                        mFooter.setAlpha(1f);
                        if (mListener != null) {
                            mListener.onRefreshLoadMore(this);
                        }
                    } else {
                        finishRefreshLoadMore();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
