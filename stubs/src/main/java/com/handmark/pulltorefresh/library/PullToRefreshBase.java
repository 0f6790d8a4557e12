// Stands in for the Android-PullToRefresh base widget: wraps a scrollable view and turns a pull past its top or bottom edge into a refresh callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, the indicators here are plain TextViews whose height grows with the pull,
 * and the widget itself is not scrolled; the library keeps its loading layouts at a fixed size and
 * scrolls the whole widget as the finger moves.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        /**
         * This stub's Mode has only these four values; the library's Mode also offers
         * MANUAL_REFRESH_ONLY.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told when the user pulls down at the top or up at the bottom far enough to refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    protected final T mRefreshableView;
    private final TextView mHeaderIndicator;
    private final TextView mFooterIndicator;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private final int mIndicatorHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private int mPulling = PULL_NONE;
    private boolean mRefreshing = false;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = dp(60);
        mIndicatorHeight = dp(48);
        mHeaderIndicator = createIndicator(context);
        mFooterIndicator = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderIndicator(mHeaderIndicator);
    }

    /** Builds the wrapped scrollable view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its very top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view is scrolled to its very bottom. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the top indicator; by default above the wrapped view. */
    protected void addHeaderIndicator(View indicator) {
        addView(indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Hides the indicator once the refresh the listener started has finished. */
    public final void onRefreshComplete() {
        // The indicators are hidden at once; the library scrolls back to its resting position with
        // an animation.
        mRefreshing = false;
        mPulling = PULL_NONE;
        showIndicator(mHeaderIndicator, 0, null);
        showIndicator(mFooterIndicator, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (mPulling == PULL_NONE && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
                        mPulling = PULL_START;
                    } else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
                        mPulling = PULL_END;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling == PULL_NONE) {
                    return false;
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
        float distance = Math.abs(ev.getY() - mInitialY);
        boolean start = mPulling == PULL_START;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean ready = distance >= mRefreshDistance;
                // The labels are fixed Chinese strings here, while the library takes its pull,
                // release and refreshing labels from localized string resources.
                showIndicator(start ? mHeaderIndicator : mFooterIndicator, (int) Math.min(distance / 2, mIndicatorHeight * 2),
                        start ? (ready ? "松开刷新" : "下拉刷新") : (ready ? "松开加载更多" : "上拉加载更多"));
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= mRefreshDistance) {
                    startRefresh(start);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(boolean start) {
        mRefreshing = true;
        mPulling = PULL_NONE;
        // The refreshing state is shown at once, with no animation, unlike the library, which
        // smooth-scrolls to show its header or footer.
        showIndicator(start ? mHeaderIndicator : mFooterIndicator, mIndicatorHeight, start ? "正在刷新…" : "正在加载…");
        if (mOnRefreshListener != null) {
            if (start) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showIndicator(TextView indicator, int height, CharSequence text) {
        indicator.setText(text);
        indicator.setVisibility(height > 0 ? VISIBLE : GONE);
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }

    private TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setTextColor(0xff888888);
        indicator.setVisibility(GONE);
        return indicator;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
