/*
 * Runs a paged list with pull-to-refresh and automatic load-more for a subclass. The subclass
 * supplies the adapter, page size, start page and empty view, and fetches pages in loadData using
 * mPage. refresh and loadMore each set one mode flag before calling loadData. The subclass then
 * hands the page back to onGetData, which uses that flag to replace or append rows and to update
 * the footer.
 */
package com.alritro.nest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRefreshLoadMoreFragment<T> extends BaseFragment {

    @BindView(R.id.view_list)
    ListView mListView;
    @BindView(R.id.list_empty_view)
    FrameLayout mEmptyLayout;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    protected int mPage = 0;
    private boolean mIsLoadingMore;
    private boolean mIsPullRefreshing;
    private List<T> mDataList;
    private View mFooterView;
    /**
     * True only when the last page came back full, and only then can scrolling trigger another
     * load.
     */
    private boolean mHasMore = false;
    protected BaseAdapter mAdapter;
    /**
     * 标记加载是否被取消
     */
    private volatile boolean mCancelled;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_refresh_loadmore, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Reports the list as scrolled whenever the first row is off screen or sits partly
                // above the top, so a swipe down refreshes only from the very top of the list.
                return mListView.getFirstVisiblePosition() != 0 || (mListView.getChildCount() > 0 && mListView.getChildAt(0).getTop() < 0);
            }
        });
        mListView.setAdapter(mAdapter = getListViewAdapter());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mEmptyLayout.addView(getEmptyView(), params);
        mListView.setEmptyView(mEmptyLayout);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mIsLoadingMore || !mHasMore) {
                    return;
                }
                // Fires once the last row is visible. For example, with rows 10 to 14 visible out
                // of 15, 10 + 5 == 15. The flags above stop repeat calls while a page is loading
                // or when no pages remain.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    BaseRefreshLoadMoreFragment.this.loadMore();
                }
            }
        });

        mCancelled = false;
        // The first page loads through the refresh path, so onGetData finds the refreshing flag
        // set.
        mRefreshLayout.setRefreshing(true);
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks loads as cancelled, so a page that arrives after the view is gone is dropped in
        // onGetData.
        cancelLoadData();
    }

    protected void cancelLoadData() {
        mCancelled = true;
    }

    protected void onGetData(List<T> datalist) {
        if (mCancelled) {
            return;
        }
        // With a page size of 20, a result of 20 rows means more may follow, while 7 rows, an
        // empty list or null all end paging.
        mHasMore = datalist != null && datalist.size() > 0 && datalist.size() == getPageSize();
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (mIsPullRefreshing) {
            mIsPullRefreshing = false;
            mRefreshLayout.setRefreshing(false);
            // A refresh replaces all rows, so the old ones are cleared before the new page is
            // added.
            mDataList.clear();
        } else if (mIsLoadingMore) {
            mIsLoadingMore = false;
            if (mHasMore) {
                // More pages remain, so the loading footer is removed until the next scroll adds
                // it again. Otherwise the footer switches to its text-only end state.
                mListView.removeFooterView(this.mFooterView);
            } else {
                addFooterView(mHasMore);
            }
        } else {
            // onGetData must follow a refresh or a loadMore, and calling it with neither flag set
            // throws.
            throw new IllegalStateException("bad state");
        }

        if (datalist != null && datalist.size() > 0) {
            mDataList.addAll(datalist);
        }
        mAdapter.notifyDataSetChanged();
    }

    protected int getDataCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    protected T getDataByPosition(int position) {
        // mDataList stays null until the first onGetData, so calling this any earlier throws
        // NullPointerException.
        return mDataList.get(position);
    }

    protected abstract void loadData();

    protected void refresh() {
        mPage = getStartPage();
        mIsPullRefreshing = true;
        mIsLoadingMore = false;
        loadData();
    }

    private void loadMore() {
        mPage++;
        mIsPullRefreshing = false;
        mIsLoadingMore = true;
        // mHasMore is true here because onScroll calls loadMore only when it is, so the footer
        // shows its progress bar.
        addFooterView(mHasMore);
        loadData();
    }

    private void addFooterView(boolean hasMore) {
        // The footer is inflated once and then reused, and it is removed before being added so the
        // list never holds it twice.
        if (null != this.mFooterView) {
            mListView.removeFooterView(this.mFooterView);
        } else {
            this.mFooterView = View.inflate(getContext(), R.layout.list_footer_layout, null);
        }
        View textView = this.mFooterView.findViewById(R.id.footer_text);
        View progressBar = this.mFooterView.findViewById(R.id.footer_progress);
        if (hasMore) {
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Added as not selectable, so the footer does not act as a clickable row.
        mListView.addFooterView(this.mFooterView, (Object) null, false);
    }

    protected abstract BaseAdapter getListViewAdapter();

    protected abstract int getPageSize();

    protected abstract int getStartPage();

    protected abstract View getEmptyView();

}
