/*
 * A ListView with three touch behaviours layered on its own scrolling. Pulling down at the top
 * grows a header row, and releasing it beyond a threshold calls onRefresh. Reaching the end with
 * loading enabled calls onLoadMore through a footer row. A horizontal drag on an item slides it
 * left to reveal a menu built by the SwipeMenuCreator. Callers end each load with stopRefresh or
 * stopLoadMore, which reset the flags and hints. The data adapter is wrapped so every item sits
 * inside a SwipeMenuLayout, and touch handling decides for each gesture whether it is a swipe, a
 * pull or an ordinary scroll.
 */
package com.alritro.nest.view.listview;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

/**
 * 支持下拉刷新、上拉加载更多和左滑菜单的 ListView.
 * 下拉刷新头部固定作为第一个 header view; 设置 SwipeMenuCreator 后左滑列表项显示菜单.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新/加载更多回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 左滑菜单项点击回调, position 为数据位置(不含 header) */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Name of the SharedPreferences file that holds the last refresh time for each list tag.
     */
    private static final String SP_REFRESH_TIME = "xlistview_refresh_time";
    /**
     * Finger movement is divided by this when growing the header: dragging 90 px adds 50 px of
     * header.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Header states are normal (pull hint), ready (releasing now would refresh) and loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListener;
    private String mTag;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuAdapter mSwipeAdapter;

    // header
    private LinearLayout mHeaderView;
    /**
     * Only this inner row's height changes; that height is the visible part of the pull header and
     * starts at 0.
     */
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * 60 dp: the pull distance past which a release starts a refresh, and also the height the
     * header keeps while refreshing.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh; while it is set, pulls are ignored.
     */
    private boolean mPullRefreshing = false;

    // footer
    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Records whether mFooterView is attached as a list footer, so it is added or removed only
     * once.
     */
    private boolean mFooterAdded = false;

    /** changeFooterAndHeader() 后头部与底部的提示文字互换 */
    private boolean mSwapHints = false;

    // touch
    private float mLastY = -1;
    private float mDownX;
    private float mDownY;
    /**
     * Minimum horizontal movement, in pixels, before a drag counts as a menu swipe.
     */
    private int mTouchSlop;
    private boolean mSwiping = false;
    /**
     * mTouchLayout is the item under the current gesture. mOpenedLayout is the item whose menu was
     * left open, and it is closed when a new gesture starts anywhere else.
     */
    private SwipeMenuLayout mTouchLayout;
    private SwipeMenuLayout mOpenedLayout;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(60);
        // The list listens to its own scrolling to trigger load-more.
        super.setOnScrollListener(this);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        mHeaderContent.addView(texts, textParams);
        // The content starts at height 0, so the header row stays collapsed until it is pulled.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added in init, before any adapter is set, so the pull header is the list's first header
        // view; it is not selectable.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinimumHeight(dp(48));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = new TextView(context);
        mFooterView.addView(mFooterHint);
        // Tapping the footer also starts loading, subject to the same checks as scrolling to the
        // end.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateHeaderHint();
        updateFooterHint();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 24 dp at density 1.5 gives 36.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- 设置

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps the data adapter so items get swipe menus; the list itself sees only the wrapper.
        mSwipeAdapter = adapter == null ? null : new SwipeMenuAdapter(adapter);
        super.setAdapter(mSwipeAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        if (mSwipeAdapter != null) {
            // Forces item views to be rebound so their menus are rebuilt with the new creator.
            mSwipeAdapter.notifyChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * @param tag 用于保存本列表上次刷新时间
     */
    public void setXListViewListener(String tag, IXListViewListener listener) {
        mTag = tag;
        mListener = listener;
        // Refreshes the header so the time stored for the new tag is shown.
        updateHeaderHint();
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable && !mFooterAdded) {
            // The footer is added only on demand, so a list without load-more has no footer row.
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        } else if (!enable && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
        // Any pending load-more state is cleared on every call.
        mPullLoading = false;
        updateFooterHint();
    }

    /**
     * 交换头部与底部的提示文字(头部提示加载更多, 底部提示刷新), 用于按时间倒序翻页的列表
     */
    public void changeFooterAndHeader() {
        mSwapHints = !mSwapHints;
        updateHeaderHint();
        updateFooterHint();
    }

    /** 结束刷新, 记录刷新时间 */
    public void stopRefresh() {
        // The time is saved only for a refresh that was actually running and only when a tag was
        // set; the header is collapsed in every case.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            if (!TextUtils.isEmpty(mTag)) {
                getContext().getSharedPreferences(SP_REFRESH_TIME, Context.MODE_PRIVATE).edit()
                        .putLong(mTag, System.currentTimeMillis()).apply();
            }
        }
        mHeaderState = STATE_NORMAL;
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderVisibleHeight(0);
        updateHeaderHint();
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterProgress.setVisibility(View.GONE);
        updateFooterHint();
    }

    // ---------------------------------------------------------------- 下拉刷新/加载更多

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights are clamped to 0, which happens when the user pushes the header back
        // up.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        // Reads the requested height rather than the measured one, so the value is current before
        // the next layout pass.
        return mHeaderContent.getLayoutParams().height;
    }

    private void updateHeaderHint() {
        // With swapped hints, the header shows the footer's ready and normal texts but keeps the
        // refreshing text while loading.
        if (mSwapHints) {
            mHeaderHint.setText(mHeaderState == STATE_LOADING ? R.string.ptr_refreshing
                    : mHeaderState == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        } else {
            mHeaderHint.setText(mHeaderState == STATE_LOADING ? R.string.ptr_refreshing
                    : mHeaderState == STATE_READY ? R.string.ptr_release_to_refresh
                    : R.string.ptr_pull_to_refresh);
        }
        // The last refresh time is read from preferences by tag; 0 means nothing is stored, and
        // then the time line is hidden.
        long time = TextUtils.isEmpty(mTag) ? 0 : getContext()
                .getSharedPreferences(SP_REFRESH_TIME, Context.MODE_PRIVATE).getLong(mTag, 0);
        if (time > 0) {
            mHeaderTime.setText(DateUtil.dateFormat(String.valueOf(time), getContext()));
            mHeaderTime.setVisibility(View.VISIBLE);
        } else {
            mHeaderTime.setVisibility(View.GONE);
        }
    }

    private void updateFooterHint() {
        if (mPullLoading) {
            mFooterHint.setText(R.string.ptr_refreshing);
        } else if (mSwapHints) {
            mFooterHint.setText(R.string.ptr_pull_to_refresh);
        } else {
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderState = STATE_LOADING;
        mHeaderProgress.setVisibility(View.VISIBLE);
        // The header stays open at the threshold height until stopRefresh collapses it.
        setHeaderVisibleHeight(mHeaderHeight);
        updateHeaderHint();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops repeat calls while a load is running, since scroll callbacks and footer taps can
        // all fire for the same load.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        updateFooterHint();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /**
     * Covers a fling that settles at the end: loading starts when scrolling stops with the last
     * row, which is the footer, visible, and the list holds at least one data row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 惯性滚动停在底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mFooterAdded && mEnablePullLoad
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * mLastY is reset to -1 on release, so this only fires while a finger is dragging; flings that
     * settle after release are left to onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部(底部视图可见)时自动加载更多
        if (mFooterAdded && mEnablePullLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount && mLastY != -1) {
            startLoadMore();
        }
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts a move only when it is mostly horizontal, beyond the touch slop and over an
        // item with a menu; the rest of the swipe then arrives at onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mTouchLayout = findSwipeLayout(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchLayout != null && mTouchLayout.hasMenu()) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private SwipeMenuLayout findSwipeLayout(MotionEvent ev) {
        // Maps the touch point to a list position and then to the visible child; header and footer
        // rows are not SwipeMenuLayouts and give null.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event reached this method, the first event seen sets the starting y, so
        // deltaY starts at 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mTouchLayout = findSwipeLayout(ev);
            // Starting a gesture on any other row, or outside the items, closes the menu that was
            // left open.
            if (mOpenedLayout != null && mOpenedLayout != mTouchLayout) {
                mOpenedLayout.close();
                mOpenedLayout = null;
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            float dx = ev.getX() - mDownX;
            // The swipe is decided once per gesture; after that every move goes to the item and
            // the list does not scroll.
            if (!mSwiping && mTouchLayout != null && mTouchLayout.hasMenu()
                    && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
            }
            if (mSwiping) {
                // The offset is how far the content shifts left, and dragging left gives a
                // negative dx. On an open item the offset starts at the menu width: with a menu of
                // 200, dragging right by 50 gives 150.
                mTouchLayout.swipe(mTouchLayout.isOpen() ? mTouchLayout.getMenuWidth() - (int) dx : -(int) dx);
                return true;
            }
            // A pull only works at the top. While the header is partly open, moving up also
            // counts, so pushing back shrinks the header.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                // The state becomes ready once the visible header exceeds 60 dp; the text is
                // updated only when the state changes.
                int state = getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL;
                if (state != mHeaderState) {
                    mHeaderState = state;
                    updateHeaderHint();
                }
                // Keeps the list pinned at its top while the header grows, and consumes the event
                // so the list does not scroll.
                setSelection(0);
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (mSwiping) {
                mSwiping = false;
                // On release the menu snaps: past half the menu width it opens, otherwise it
                // closes. A menu of 200 with offset 120 opens.
                if (mTouchLayout.getOffset() > mTouchLayout.getMenuWidth() / 2) {
                    mTouchLayout.open();
                    mOpenedLayout = mTouchLayout;
                } else {
                    mTouchLayout.close();
                    if (mOpenedLayout == mTouchLayout) {
                        mOpenedLayout = null;
                    }
                }
                // The list's own handler gets a cancel copy so its scroll and press tracking end
                // without a click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                // A release beyond the threshold starts a refresh; otherwise the header collapses.
                if (mEnablePullRefresh && mHeaderState == STATE_READY) {
                    startRefresh();
                } else {
                    mHeaderState = STATE_NORMAL;
                    setHeaderVisibleHeight(0);
                    updateHeaderHint();
                }
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    // ---------------------------------------------------------------- 左滑菜单

    /**
     * 包装原适配器: 每一项外包一层 SwipeMenuLayout
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;
        /**
         * The wrapper keeps its own observable for the list's observers, so setMenuCreator can
         * force a rebind without the data adapter changing.
         */
        private final android.database.DataSetObservable mObservable = new android.database.DataSetObservable();

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mObservable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                mObservable.notifyInvalidated();
            }
        };
        /**
         * Counts the list's observers; the wrapper registers on the data adapter with the first
         * one and unregisters after the last, forwarding the adapter's changes in between.
         */
        private int mObserverCount;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void notifyChanged() {
            mObservable.notifyChanged();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            // The content view inside a recycled container is offered to the data adapter for
            // reuse.
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            SwipeMenu menu = null;
            if (mMenuCreator != null) {
                // A new menu is built on every bind and typed by the item's view type, so the
                // creator can vary menus by type.
                menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                mMenuCreator.create(menu);
            }
            if (layout == null) {
                layout = new SwipeMenuLayout(getContext());
            }
            // bind resets the offset, so recycled containers show closed.
            layout.bind(content, menu, position);
            return layout;
        }

        @Override public boolean areAllItemsEnabled() { return mAdapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return mAdapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
            if (mObserverCount++ == 0) {
                mAdapter.registerDataSetObserver(mObserver);
            }
        }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
            if (--mObserverCount == 0) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
        }
        @Override public int getCount() { return mAdapter.getCount(); }
        @Override public Object getItem(int position) { return mAdapter.getItem(position); }
        @Override public long getItemId(int position) { return mAdapter.getItemId(position); }
        @Override public boolean hasStableIds() { return mAdapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return mAdapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return mAdapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return mAdapter.isEmpty(); }
    }

    /**
     * 列表项容器: 内容视图在左, 菜单视图隐藏在右侧, 按偏移量左移显示菜单
     */
    private class SwipeMenuLayout extends ViewGroup {

        private View mContentView;
        /**
         * The menu strip sits to the right of the content and is as wide as the sum of its item
         * widths.
         */
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private int mOffset;

        SwipeMenuLayout(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(mMenuView);
        }

        View getContentView() {
            return mContentView;
        }

        boolean hasMenu() {
            // With no creator, or an empty menu, the item cannot be swiped.
            return mMenu != null && !mMenu.getMenuItems().isEmpty();
        }

        void bind(View content, SwipeMenu menu, int position) {
            if (mContentView != content) {
                if (mContentView != null) {
                    removeView(mContentView);
                }
                // A new content view that is still attached to another parent is detached first.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                mContentView = content;
                // The content goes in at index 0, before the menu view.
                addView(content, 0);
            }
            mMenu = menu;
            mPosition = position;
            mOffset = 0;
            // Menu item views are rebuilt on every bind.
            mMenuView.removeAllViews();
            if (menu != null) {
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    mMenuView.addView(createItemView(menu.getMenuItem(i), i));
                }
            }
            requestLayout();
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable background = item.getBackground();
            if (background != null) {
                view.setBackgroundDrawable(background);
            }
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                view.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                // Title size and colour are applied only when set: a size above 0 and a non-zero
                // colour.
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getTitleColor() != 0) {
                    title.setTextColor(item.getTitleColor());
                }
                view.addView(title);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a menu item closes the menu before the click is reported.
                    close();
                    if (mOpenedLayout == SwipeMenuLayout.this) {
                        mOpenedLayout = null;
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            return view;
        }

        int getMenuWidth() {
            int width = 0;
            if (mMenu != null) {
                for (SwipeMenuItem item : mMenu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        int getOffset() {
            return mOffset;
        }

        boolean isOpen() {
            // Open means shifted by the whole menu width; a menu of width 0 never counts as open.
            return mOffset > 0 && mOffset == getMenuWidth();
        }

        void swipe(int offset) {
            // Clamped to the range 0 to the menu width: with a menu of 200, 250 becomes 200 and
            // -30 becomes 0.
            mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
            requestLayout();
        }

        void open() {
            swipe(getMenuWidth());
        }

        void close() {
            swipe(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (mContentView != null) {
                ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
                // The content takes the full width. A fixed positive layout height is honoured;
                // otherwise the content picks its own height, and that height becomes the row
                // height.
                int childHeightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
                height = mContentView.getMeasuredHeight();
            }
            // The menu is measured to the row height so its item views fill it vertically.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (mContentView != null) {
                // Both children shift left by mOffset: with width 1000, a menu of 200 and offset
                // 200, the content spans -200 to 800 and the menu 800 to 1000.
                mContentView.layout(-mOffset, 0, width - mOffset, height);
            }
            mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
        }
    }
}
