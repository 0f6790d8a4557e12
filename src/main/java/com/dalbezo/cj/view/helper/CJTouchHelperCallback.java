// Stands in for the grid library's drag helper: items that may move are dragged within the grid (long press); nothing is swiped.
package com.dalbezo.cj.view.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dalbezo.cj.view.adapter.RecyclerListAdapter;

public class CJTouchHelperCallback extends ItemTouchHelper.Callback {
    private final RecyclerListAdapter adapter;

    public CJTouchHelperCallback(RecyclerListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only items that may move and have the plain item type can be dragged, in all four
     * directions; no swipe direction is given, so items are never swiped.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A holder already removed from the adapter reports NO_POSITION (-1), which the range
        // check rejects.
        int position = viewHolder.getAdapterPosition();
        boolean movable = position >= 0 && position < adapter.getItemCount() && adapter.getItemBean(position).isMove()
                && adapter.getItemViewType(position) == RecyclerListAdapter.ITEM_VIEW_TYPE_ITEM;
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(movable ? drag : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returns the adapter's answer, which is false when either item may not move, so the
        // helper does not count it as moved.
        return adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
