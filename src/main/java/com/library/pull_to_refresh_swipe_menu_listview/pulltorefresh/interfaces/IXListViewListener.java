/*
 * Two callbacks: one for a refresh request and one for loading more items.
 */
package com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
