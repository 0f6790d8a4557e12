package com.dalbezo.cj.view.helper;

/**
 * Interface which viewholders can implement to get updates from the
 * {@link android.support.v7.widget.helper.ItemTouchHelper}.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link android.support.v7.widget.helper
     * .ItemTouchHelper} first registers an item as being moved or
     * swiped.
     * Implementations should update the item view to indicate it's active
     * 改变项目意味着拖动
     */
    void onItemSelected();


    /**
     * Called when the {@link android.support.v7.widget.helper
     * .ItemTouchHelper} has completed the move or swipe, and the active
     * item state should be cleared.
     * 清除改变项意味着放弃状态
     */
    void onItemClear();
}
