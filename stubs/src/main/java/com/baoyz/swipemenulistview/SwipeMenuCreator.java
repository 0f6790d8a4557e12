// Stands in for SwipeMenuListView's creator callback: fills the menu of a list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
