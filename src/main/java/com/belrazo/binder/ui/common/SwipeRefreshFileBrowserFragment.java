package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;

/**
 * Wraps the list view built by FileBrowserFragment in a SwipeRefreshLayout and returns the wrapper
 * as the fragment's root view.
 */
public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T> implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // The layout is created only here, so every accessor below dereferences null if called
        // before onCreateView. container has to be non-null for its context.
        swipeRefreshLayout = new ListSwipeRefreshLayout(container.getContext());
        swipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setColorSchemeResources(
                R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple
        );

        // The fragment is the default listener, and its onRefresh does nothing. A subclass either
        // overrides onRefresh or passes a listener to setOnRefreshListener, which replaces this
        // one.
        swipeRefreshLayout.setOnRefreshListener(this);
        return swipeRefreshLayout;
    }

    @Override
    public void onRefresh() {

    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    public void setColorSchemeResources(int i1, int i2, int i3, int i4) {
        swipeRefreshLayout.setColorSchemeResources(i1, i2, i3, i4);
    }

    private class ListSwipeRefreshLayout extends SwipeRefreshLayout {
        public ListSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * Overridden to properly signal when a 'swipe-to-refresh' is possible.
         *
         * @return true if the {@link ListView} is visible and can scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
            // When the list is not visible, false lets the pull-to-refresh gesture start
            // immediately.
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {
                return canListScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    /**
     * Utility method to check whether a {@link ListView} can scroll up from it's current position.
     * Handles platform version differences, providing backwards compatible functionality where
     * needed.
     */
    private static boolean canListScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= 14) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
