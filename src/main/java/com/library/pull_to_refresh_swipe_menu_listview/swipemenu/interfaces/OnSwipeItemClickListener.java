package com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces;

import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenu;
import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.view.SwipeMenuView;

/**
 * Click callback that is given the SwipeMenuView itself, with its menu and item index, instead of
 * a row position.
 */
public interface OnSwipeItemClickListener {
    void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
}
