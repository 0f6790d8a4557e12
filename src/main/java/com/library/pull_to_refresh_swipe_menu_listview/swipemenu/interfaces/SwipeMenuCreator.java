package com.library.pull_to_refresh_swipe_menu_listview.swipemenu.interfaces;

import com.library.pull_to_refresh_swipe_menu_listview.swipemenu.bean.SwipeMenu;

/**
 * A single hook that receives a SwipeMenu to populate or configure.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
