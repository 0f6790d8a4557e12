package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a file list that shows whether the selector has it selected (its activated state).
 */
public class SwappingHolder extends RecyclerView.ViewHolder {

    protected final MultiSelector mMultiSelector;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        this.mMultiSelector = multiSelector;
    }

    public boolean isActivated() {
        return mMultiSelector != null && mMultiSelector.isSelected(getAdapterPosition(), getItemId());
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }
}
