/*
 * Adds keyword filtering to the cell-menu preference rows through Android's Filter. On the first
 * filter pass the current mObjects list is copied into mOriginalValues under mLock. Every later
 * pass filters a fresh copy of that saved list, not the previous result. An item is kept when its
 * label, detail or subtitle contains the lowercased keyword, and publishResults swaps the matches
 * into mObjects and notifies the adapter.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class CellMenuPreferenceFilterAdapter extends CellMenuPreferenceAdapter
        implements Filterable {
    /**
     * Decides whether an empty keyword keeps every row (true, the default) or drops every row
     * (false).
     */
    private boolean matchedIfKeywordEmpty = true;

    public CellMenuPreferenceFilterAdapter(Context paramContext) {
        super(paramContext);
    }

    public void setMatchedIfKeywordEmpty(boolean paramBoolean) {
        this.matchedIfKeywordEmpty = paramBoolean;
    }

    public Filter getFilter() {
        return new MatchFilter();
    }

    private class MatchFilter extends Filter {
        private MatchFilter() {
        }

        /**
         * A null keyword matches everything, and an empty one returns matchedIfKeywordEmpty.
         * Otherwise each non-null field is lowercased and searched for the keyword, which
         * performFiltering has already lowercased. For example, "wi" matches the label "Wi-Fi"
         * because "wi-fi" contains it.
         */
        protected boolean matchesKeyword(CellMenuRowItem item, String paramString) {
            boolean bool = true;
            if (paramString != null) {
                if (paramString.length() == 0) {
                    bool = CellMenuPreferenceFilterAdapter.this.matchedIfKeywordEmpty;
                } else if ((item.mProvidedLabel == null
                        || item.mProvidedLabel.toString().toLowerCase().indexOf(paramString) == -1)
                        && (item.mProvidedDetail == null
                        || item.mProvidedDetail.toString().toLowerCase().indexOf(paramString) == -1)
                        && (item.mSubTitleText == null
                        || item.mSubTitleText.toString().toLowerCase().indexOf(paramString) == -1)) {
                    bool = false;
                }
            }
            return bool;
        }

        protected FilterResults performFiltering(CharSequence paramCharSequence) {
            FilterResults localFilterResults = new FilterResults();
            // performFiltering runs on the Filter's worker thread, so the snapshot and the copy
            // below are taken under mLock. Once saved, the snapshot is never refreshed here.
            if (CellMenuPreferenceFilterAdapter.this.mOriginalValues == null) {
                synchronized (CellMenuPreferenceFilterAdapter.this.mLock) {
                    CellMenuPreferenceFilterAdapter.this.mOriginalValues = new ArrayList(
                            CellMenuPreferenceFilterAdapter.this.mObjects);
                }
            }
            // A null constraint stays null, so matchesKeyword keeps every item.
            String prefixString = paramCharSequence == null ? null
                    : paramCharSequence.toString().toLowerCase();
            ArrayList<CellMenuRowItem> values;
            synchronized (CellMenuPreferenceFilterAdapter.this.mLock) {
                values = new ArrayList<>(CellMenuPreferenceFilterAdapter.this.mOriginalValues);
            }
            int count = values.size();
            ArrayList<CellMenuRowItem> newValues = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                CellMenuRowItem value = values.get(i);
                if (matchesKeyword(value, prefixString)) {
                    newValues.add(value);
                }
            }
            localFilterResults.values = newValues;
            localFilterResults.count = newValues.size();
            return localFilterResults;
        }

        protected void publishResults(CharSequence paramCharSequence,
                                      FilterResults paramFilterResults) {
            // The filtered list becomes the adapter's live data. The full list stays only in
            // mOriginalValues.
            CellMenuPreferenceFilterAdapter.this.mObjects = (List) paramFilterResults.values;
            // When nothing matches, the adapter calls notifyDataSetInvalidated instead of
            // notifyDataSetChanged.
            if (paramFilterResults.count > 0) {
                CellMenuPreferenceFilterAdapter.this.notifyDataSetChanged();
            } else {
                CellMenuPreferenceFilterAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
