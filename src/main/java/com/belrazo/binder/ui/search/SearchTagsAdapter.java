/*
 * Shows search tags as list rows with an icon and a title. newView inflates the row layout and
 * caches its child views in a holder stored as the view's tag. bindView then fills that holder for
 * the item at the given position. Item ids come from the tags themselves.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.SearchTag;

public class SearchTagsAdapter extends EnhancedArrayAdapter<SearchTag> {

    public SearchTagsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchTag tag = super.getItem(position);
        // The holder cast assumes the row was created by newView, which sets this tag.
        SearchTagViewHolder holder = (SearchTagViewHolder) view.getTag();
        holder.icon.setImageResource(tag.getIconResId());
        holder.title.setText(tag.getTitle());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout params of the XML root are not applied against any
        // parent.
        View v = inflater.inflate(R.layout.layout_search_tag, null);
        SearchTagViewHolder holder = new SearchTagViewHolder();

        holder.icon = (ImageView) v.findViewById(R.id.avatar);
        holder.title = (TextView) v.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) v.findViewById(R.id.tv_subtitle);

        v.setTag(holder);
        return v;
    }

    @Override
    public long getItemId(int position) {
        SearchTag tag = super.getItem(position);
        // The id follows the tag rather than its position in the list.
        return tag.getId();
    }


    /**
     * Caches the row's child views so bindView needs no findViewById calls.
     */
    private class SearchTagViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
