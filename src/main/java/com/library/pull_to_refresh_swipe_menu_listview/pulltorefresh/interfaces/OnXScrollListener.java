package com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces;

import android.view.View;
import android.widget.AbsListView;

/**
 * Extends the standard list scroll callbacks with one extra hook that receives the scrolling view.
 */
public interface OnXScrollListener extends AbsListView.OnScrollListener {
    void onXScrolling(View view);
}
