// Stands in for the grid library's RecyclerView adapter: items kept in one list and grouped by parent id, each view type built by its own subclass hook.
package com.dalbezo.cj.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dalbezo.cj.view.model.ItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> {
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_ITEM = 1;
    public static final int ITEM_VIEW_TYPE_FIRST = 2;
    public static final int ITEM_VIEW_TYPE_ITEM_HAS_K = 3;
    public static final int ITEM_VIEW_TYPE_ITEM_DEFAULT = 4;
    public static final int ITEM_VIEW_TYPE_ITEM_PRE_A = 5;
    public static final int ITEM_VIEW_TYPE_ITEM_PRE_B = 6;

    /** Every item in display order. */
    public List<ItemBean> mItems = new ArrayList<ItemBean>();
    /** The items of each group, by parent id, in display order. */
    protected Map<String, List<ItemBean>> mMap = new HashMap<String, List<ItemBean>>();
    private final Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    private View.OnLongClickListener onLongClickListener;

    public RecyclerListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract ItemViewHolder onCreateViewHeaderVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewItemVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewFirstVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewItemHasKVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewItemDefVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewItemPreAVHolder(ViewGroup parent, int type);

    public abstract ItemViewHolder onCreateViewItemPreBVHolder(ViewGroup parent, int type);

    public abstract void onBindViewHeadVHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemVHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewFristHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemHasKVHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemDefVHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemPreAVHolder(ItemViewHolder holder, int position);

    public abstract void onBindViewItemPreBVHolder(ItemViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** The item's own type (ITEM_VIEW_TYPE_*). */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                return onCreateViewHeaderVHolder(parent, viewType);
            case ITEM_VIEW_TYPE_FIRST:
                return onCreateViewFirstVHolder(parent, viewType);
            case ITEM_VIEW_TYPE_ITEM_HAS_K:
                return onCreateViewItemHasKVHolder(parent, viewType);
            case ITEM_VIEW_TYPE_ITEM_DEFAULT:
                return onCreateViewItemDefVHolder(parent, viewType);
            case ITEM_VIEW_TYPE_ITEM_PRE_A:
                return onCreateViewItemPreAVHolder(parent, viewType);
            case ITEM_VIEW_TYPE_ITEM_PRE_B:
                return onCreateViewItemPreBVHolder(parent, viewType);
            default:
                return onCreateViewItemVHolder(parent, viewType);
        }
    }

    /** Wires the click and long-click listeners to the row, then hands it to the hook for its type. */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, pos, holder.getItemId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongClickListener != null && onLongClickListener.onLongClick(v);
            }
        });
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_HEADER:
                onBindViewHeadVHolder(holder, position);
                break;
            case ITEM_VIEW_TYPE_FIRST:
                onBindViewFristHolder(holder, position);
                break;
            case ITEM_VIEW_TYPE_ITEM_HAS_K:
                onBindViewItemHasKVHolder(holder, position);
                break;
            case ITEM_VIEW_TYPE_ITEM_DEFAULT:
                onBindViewItemDefVHolder(holder, position);
                break;
            case ITEM_VIEW_TYPE_ITEM_PRE_A:
                onBindViewItemPreAVHolder(holder, position);
                break;
            case ITEM_VIEW_TYPE_ITEM_PRE_B:
                onBindViewItemPreBVHolder(holder, position);
                break;
            default:
                onBindViewItemVHolder(holder, position);
                break;
        }
    }

    /** The listener gets a null parent, the row's view and its adapter position. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    public ItemBean getItemBean(int position) {
        return mItems.get(position);
    }

    /** Appends the items, filing each one that has a parent id under its group. */
    public void addItems(List<ItemBean> items) {
        for (ItemBean bean : items) {
            mItems.add(bean);
            if (bean.getpID() != null) {
                List<ItemBean> group = mMap.get(bean.getpID());
                if (group == null) {
                    group = new ArrayList<ItemBean>();
                    mMap.put(bean.getpID(), group);
                }
                group.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts the item right after the last item of group pid and files it there. Throws
     * NullPointerException when no such group exists.
     */
    public void addItem(String pid, ItemBean bean) throws NullPointerException {
        List<ItemBean> group = mMap.get(pid);
        ItemBean last = group.get(group.size() - 1);
        int index = mItems.indexOf(last) + 1;
        mItems.add(index, bean);
        group.add(bean);
        notifyItemInserted(index);
    }

    /** Inserts the item at position (it joins no group). */
    public void insertItem(int position, ItemBean bean) {
        mItems.add(position, bean);
        notifyItemInserted(position);
    }

    /**
     * Moves an item one place to where it was dragged (the touch helper's move), when both items
     * may move; true when it moved.
     */
    public boolean onItemMove(int from, int to) {
        if (from < 0 || to < 0 || from >= mItems.size() || to >= mItems.size()
                || !mItems.get(from).isMove() || !mItems.get(to).isMove()) {
            return false;
        }
        java.util.Collections.swap(mItems, from, to);
        notifyItemMoved(from, to);
        onItemMoved(from, to);
        return true;
    }

    /** Called after an item was dragged from one position to another. */
    protected void onItemMoved(int from, int to) {
    }

    /** Removes the item at position from the list and from its group. */
    public void delItem(int position) {
        ItemBean bean = mItems.remove(position);
        List<ItemBean> group = bean.getpID() == null ? null : mMap.get(bean.getpID());
        if (group != null) {
            group.remove(bean);
            if (group.isEmpty()) {
                mMap.remove(bean.getpID());
            }
        }
        notifyItemRemoved(position);
    }

    /** Holder of one row; handleView is the row's first ImageView (its icon). */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView handleView;
        public final int type;

        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            this.handleView = findImageView(itemView);
        }

        private static ImageView findImageView(View view) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    ImageView found = findImageView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
