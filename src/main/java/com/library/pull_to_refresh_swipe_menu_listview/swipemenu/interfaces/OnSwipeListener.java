package com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces;

/**
 * Signals when a swipe on the row at a position starts and ends.
 */
public interface OnSwipeListener {
    void onSwipeEnd(int position);

    void onSwipeStart(int position);
}
