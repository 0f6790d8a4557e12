package com.dalbezo.cj.view.helper;

/**
 * Interface to notify an adapter of item move and dismiss callbacks.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Receives the adapter position of the item that was swiped away.
     */
    void onItemDismiss(int position);   //右滑删除

    /**
     * The boolean result tells the caller whether the move was accepted.
     */
    boolean onItemMove(int fromPosition, int toPosition);   //长按拖动
}
