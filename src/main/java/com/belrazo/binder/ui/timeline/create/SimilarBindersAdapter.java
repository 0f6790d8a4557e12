/*
 * Shows a list of binders, each row with its cover thumbnail and display title. newView inflates
 * the row, creates a BinderViewHolder and stores it as the view's tag. bindView reads that tag
 * back and fills it from the item at the position, so it only works on views that newView created.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBindersAdapter extends EnhancedArrayAdapter<UserBinder> {

    public SimilarBindersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder binder = super.getItem(position);
        // The cast relies on the tag that newView set on this row.
        BinderViewHolder holder = (BinderViewHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewGroup, int resId) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_similar_binder, viewGroup, false);
        BinderViewHolder holder = new BinderViewHolder(view);
        view.setTag(holder);
        return view;
    }

    private class BinderViewHolder {

        private BinderCoverContainer cover;
        private TextView nameView;
        private UserBinder binder;

        public BinderViewHolder(View itemView) {
            cover = (BinderCoverContainer) itemView.findViewById(R.id.iv_binder_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        }

        public void bind(UserBinder userBinder) {
            binder = userBinder;
            // The thumbnail path becomes a file Uri; a null path would make the File constructor
            // throw.
            cover.showThumbnail(Uri.fromFile(new File(userBinder.getThumbnailPath())));
            nameView.setText(BinderUtil.getDisplayTitle(binder));
        }
    }
}
