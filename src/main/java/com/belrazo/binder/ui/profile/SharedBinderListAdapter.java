/*
 * List adapter for the binders shared with a member, with an optional sentinel item that renders
 * as a view-all row. newView inflates one of two layouts, depending on whether the item is the
 * sentinel, and tags the root with a ViewHolder. bindView then fills the cover and title for real
 * binders and leaves the sentinel row untouched.
 */
package com.belrazo.binder.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.List;

public class SharedBinderListAdapter extends EnhancedArrayAdapter<UserBinder> {

    /**
     * Sentinel matched by identity (==), not equality: only this exact instance selects the
     * view-all layout and is skipped during binding.
     */
    public static final UserBinder mock_show_all = new UserBinder();
    private boolean showRemoveButton;
    private boolean scrolling;

    public void setScrolling(boolean scrolling){
        this.scrolling = scrolling;
    }

    public boolean isScrolling(){
        return scrolling;
    }


    @Override
    protected void bindView(View view, Context context, int position) {
        populateView(view, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int res) {
        UserBinder ub = getItem(position);
        ViewHolder holder = new ViewHolder();
        holder.mUserBinderTag = ub;
        if(ub == mock_show_all){
            View root = LayoutInflater.from(context).inflate(R.layout.row_view_all_binders, parent, false);
            root.setTag(holder);
            return root;
        }else {
            // Regular rows are inflated without a parent and, unlike the sentinel row, are
            // registered with ImageRecycler for this adapter.
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
            holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
            holder.text = (TextView) view.findViewById(R.id.title);
            holder.accessory = (ImageView) view.findViewById(R.id.accessory);
            ImageRecycler.addAdapterView(this, view);
            view.setTag(holder);
            return view;
        }
    }

    public SharedBinderListAdapter(Context context, boolean removeFromContactsVisible) {
        super(context);
        this.showRemoveButton = removeFromContactsVisible;
    }

    public void setSharedBinders(List<UserBinder> binders) {
        // Replaces all content; a null list leaves the adapter empty instead of throwing.
        super.clear();
        if (binders != null) {
            super.addAll(binders);
        }
    }

    public void setShowRemoveButton(boolean bShow) {
        showRemoveButton = bShow;
    }

    private void populateView(View convertView, int position) {
        UserBinder ub = getItem(position);
        // The sentinel's holder has no cover or title views, so binding must stop here; a null
        // item is skipped as well.
        if ( ub == null || ub == mock_show_all) {
            return;
        }

        SharedBinderListAdapter.ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.cover.showCover(ub);
        String binderName = BinderUtil.getDisplayTitle(ub);
        holder.text.setText(binderName);
    }

    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;
        public UserBinder mUserBinderTag;
    }
}
