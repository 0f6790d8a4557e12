/*
 * Filtering goes through one lazily made Filter: performFiltering, on the filter's worker thread,
 * records the text in mFilterString, copies the full item list once into mOriginalValues and keeps
 * the items isMatched accepts; publishResults, on the main thread, swaps that result into mObjects
 * and refreshes the view. Because isMatched receives only the item, subclasses read the text from
 * mFilterString.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An array adapter filtered by the text given to its filter: an item stays when isMatched says so.
 */
public abstract class FilterableArrayAdapter<T> extends EnhancedArrayAdapter<T> implements Filterable {

    protected final Object mLock = new Object();
    /**
     * The text of the latest filtering, which filter() reuses.
     */
    protected CharSequence mFilterString;
    protected Filter mFilter;
    /**
     * The full list, captured at the first filtering; each later filtering starts from it rather
     * than from the narrowed mObjects. For example, items a, b and c filtered down to b, then
     * filtered by text that matches all, give a, b and c again.
     */
    protected List<T> mOriginalValues;

    public FilterableArrayAdapter(Context context) {
        super(context);
    }

    public FilterableArrayAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    protected abstract boolean isMatched(T item);

    /**
     * The text a chosen item puts in the input (the filter's result as text).
     */
    protected CharSequence convertResultToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();
    }

    /**
     * Filters the items by the text: those that isMatched keeps.
     */
    /**
     * Filters again by the present text (after the items changed).
     */
    public void filter() {
        getFilter().filter(mFilterString);
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    public void setFilterString(String filterString) {
        mFilterString = filterString;
        getFilter().filter(filterString);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    mFilterString = constraint;
                    // The lock ensures the snapshot is taken only once.
                    synchronized (mLock) {
                        if (mOriginalValues == null) {
                            mOriginalValues = new ArrayList<>(mObjects);
                        }
                    }
                    List<T> values = new ArrayList<>();
                    for (T item : mOriginalValues) {
                        if (isMatched(item)) {
                            values.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return FilterableArrayAdapter.this.convertResultToString(resultValue);
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mObjects = (List<T>) results.values;
                    // An empty result invalidates the data set instead of reporting a change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
