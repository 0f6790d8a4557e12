/*
 * Builds the favourites rows in code and orders them by when each was favourited. Each row keeps
 * its child views in its tag, so bindView reaches them by index instead of searching the view
 * tree. sort() reorders the backing list and then notifies, so the list redraws once in the new
 * order. Both the provider and the listener may be null: without a provider the title is left
 * empty, and without a listener pin taps are ignored.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatListViewAdapter;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.Collections;
import java.util.Comparator;

/**
 * The favorited feeds: each row shows the feed's title (from the provider), under it the message as
 * its chat row says it, and a pin that unpins it (told to the listener); the newest favorite first.
 */
public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> {

    public interface OnPinFavoriteListener {
        void onIndicatorClick(DecoratedFeed feedVO);
    }

    public interface OnPinFavoriteProvider {
        String getTitle(Context context, DecoratedFeed feedVO);

        boolean hasThumbnail(DecoratedFeed feedVO);
    }

    private final OnPinFavoriteListener listener;
    private final OnPinFavoriteProvider provider;

    public PinFavoriteAdapter(Context context, int mode, OnPinFavoriteListener listener, OnPinFavoriteProvider provider) {
        super(context);
        this.listener = listener;
        this.provider = provider;
    }

    public void sort() {
        super.sort(new Comparator<DecoratedFeed>() {
            @Override
            public int compare(DecoratedFeed a, DecoratedFeed b) {
                // A decorated feed with no original feed counts as time 0, so it sinks to the end
                // of the list.
                long ta = a.getOriginalFeed() == null ? 0 : a.getOriginalFeed().getFavoriteTimestamp();
                long tb = b.getOriginalFeed() == null ? 0 : b.getOriginalFeed().getFavoriteTimestamp();
                // Returns 1 when a was favourited earlier, so later favourites come first; for
                // example, times 5 and 9 give 1, which puts 9 ahead of 5.
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });
        // FavoritesFragment adds with change notification off, then sorts: the sorted list shows.
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Horizontal row: a column with the title above the content, and the pin at the right end.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        ImageView pin = new ImageView(context);
        pin.setImageResource(R.drawable.icon_starred);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(context);
        texts.addView(title);
        texts.addView(content);
        // A width of 0 with weight 1 makes the text column take all the width the pin leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(pin);
        // The tag order is title, pin, content, and bindView reads them by indices 0, 1 and 2, so
        // both places must change together.
        row.setTag(new View[]{title, pin, content});
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final DecoratedFeed feed = getItem(position);
        View[] views = (View[]) view.getTag();
        ((TextView) views[0]).setText(provider == null ? null : provider.getTitle(context, feed));
        ((TextView) views[2]).setText(ChatListViewAdapter.contentOf(feed.getOriginalFeed(), null));
        // A new click listener on each bind captures this position's feed, so a recycled row never
        // reports the feed it showed before.
        views[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndicatorClick(feed);
                }
            }
        });
    }
}
