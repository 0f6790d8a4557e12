package com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces;

import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenu;

/**
 * Reports a click on a swipe menu entry with its row position, menu and entry index.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
