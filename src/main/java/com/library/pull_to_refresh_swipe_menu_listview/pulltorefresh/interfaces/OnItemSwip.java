/*
 * Answers, for each list position, whether that row may be swiped.
 */
package com.library.pull_to_refresh_swipe_menu_listview.pulltorefresh.interfaces;

public interface OnItemSwip {
    boolean canSwip(int position);
}
