/*
 * Holds UserBinder entries for a chooser list and orders and filters them. The comparator puts the
 * binder whose id equals currentBinderId first, then orders by most recent activity, then by
 * display title; sort applies it through the base adapter. BinderFilter snapshots the original
 * items under mLock, keeps those accepted by isMatched, and publishResults swaps in the visible
 * list. newView and bindView are empty here and are overridden by SelectBinderFragment, and the
 * scrolling flag is only stored for callers to read.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BindersAdapter extends FilterableArrayAdapter<UserBinder>
{
    private boolean scrolling = false;
    /**
     * A negative result sorts arg0 first. A binder's activity time is its last feed timestamp when
     * that is positive, otherwise its updated time, and larger times sort earlier. Example: arg0
     * has feed time 500, and arg1 has feed time 0 and updated time 700, so t1 = 700 wins and
     * compare returns 1. Equal times fall back to case-insensitive title order, or 0 when either
     * title is null.
     */
    private Comparator<UserBinder> binderComparator = new Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareBinders((UserBinder) o1, (UserBinder) o2);
        }

        public int compareBinders(UserBinder arg0, UserBinder arg1)
        {
            int ret = -1;
            // The current-binder check runs before any timestamp comparison, so that binder is
            // pinned to the top whatever its age.
            if (isCurrentBinder(arg0))
            {
                ret = -1;
            }
            else if (isCurrentBinder(arg1))
            {
                ret = 1;
            }
            else
            {
                long t0 = arg0.getLastFeedTimestamp() > 0 ? arg0.getLastFeedTimestamp() : arg0.getUpdatedTime();
                long t1 = arg1.getLastFeedTimestamp() > 0 ? arg1.getLastFeedTimestamp() : arg1.getUpdatedTime();
                if (t0 > t1)
                {
                    ret = -1;
                }
                else if (t0 < t1)
                {
                    ret = 1;
                }
                else
                {   // same timestamp - compare by name
                    String s0 = BinderUtil.getDisplayTitle(arg0);
                    String s1 = BinderUtil.getDisplayTitle(arg1);
                    if (s0 != null && s1 != null)
                    {
                        ret = s0.compareToIgnoreCase(s1);
                    }
                    else
                    {
                        ret = 0;
                    }
                }
            }
            return ret;
        }
    };
    private String currentBinderId;

    public BindersAdapter(Context context)
    {
        super(context);
    }

    public void setCurrentBinderId(String currentBinderId)
    {
        this.currentBinderId = currentBinderId;
    }

    public void sort()
    {
        super.sort(binderComparator);
    }

    public boolean isScrolling()
    {
        return scrolling;
    }

    public void setScrolling(boolean scrolling)
    {
        this.scrolling = scrolling;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position)
    {
    }

    @Override
    public int getViewTypeCount()
    {
        // There are two row types: 0 for ordinary binders and 1 for conversations, as set by
        // getItemViewType; a null item counts as 0.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        int ret = 0;
        UserBinder board = super.getItem(position);
        if (board != null)
        {
            if (board.isConversation())
            {
                ret = 1;
            }
        }
        return ret;
    }

    @Override
    protected boolean isMatched(UserBinder board)
    {
        // Returns false for an item with no display title. Otherwise the filter string is searched
        // as a substring anywhere in the title, with both sides lower-cased in the English locale,
        // so "ale" matches "Sales". An empty filter string accepts every titled item.
        boolean matched = true;
        String text = BinderUtil.getDisplayTitle(board);
        if (TextUtils.isEmpty(text))
        {
            matched = false;
        }
        else if (!TextUtils.isEmpty(this.mFilterString))
        {
            int index = text.toLowerCase(Locale.ENGLISH).indexOf(mFilterString.toString().toLowerCase(Locale.ENGLISH));
            matched = index != -1;
        }
        return matched;
    }

    @Override
    public Filter getFilter()
    {
        // The filter is created on first request and the same instance is reused afterwards.
        if (mFilter == null)
        {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    private boolean isCurrentBinder(UserBinder binder)
    {
        // With no current id set, no binder is pinned, and ordering uses only time and title.
        if (TextUtils.isEmpty(currentBinderId))
        {
            return false;
        }
        return TextUtils.equals(currentBinderId, binder.getBinderId());
    }

    private class BinderFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {

            FilterResults results = new FilterResults();

            // The first filtering pass copies the full list into mOriginalValues, so later passes
            // start from that copy rather than from the already narrowed mObjects.
            if (mOriginalValues == null)
            {
                synchronized (mLock)
                {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            // A null or empty prefix returns a copy of every original item without calling
            // isMatched, which includes untitled items.
            if (prefix == null || prefix.length() == 0)
            {
                ArrayList<UserBinder> list;
                synchronized (mLock)
                {
                    list = new ArrayList<UserBinder>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            }
            else
            {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<UserBinder> values;
                synchronized (mLock)
                {
                    values = new ArrayList<UserBinder>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++)
                {
                    final UserBinder value = values.get(i);
                    // isMatched decides each item using the adapter's mFilterString.
                    if (isMatched(value))
                    {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            //noinspection unchecked
            mObjects = (List<UserBinder>) results.values;
            // A non-empty result refreshes the list; an empty result invalidates the data set
            // instead.
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Caches the child views of one row and is stored as the row view's tag; SelectBinderFragment
     * fills only cover, text and accessory.
     */
    public class ViewHolder
    {
        public BinderCoverContainer cover;
        public TextView text;
        public ImageView accessory;
        public RoundedImageView icon;
        public TextView text2;
    }

}
