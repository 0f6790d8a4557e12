/*
 * Backs a list view with a mutable List. Every mutator refreshes observers unless notifying is
 * switched off. getView reuses the recycled view when one is handed back and always rebinds it.
 * The off switch lasts only until the next refresh: setNotifyOnChange(false) lets a batch of add
 * or remove calls run without refreshes, and the next notifyDataSetChanged both refreshes and
 * turns notifying back on. Item ids are positions, so an id shifts when a row is inserted or
 * removed above it.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An array adapter whose rows are made by newView (once per recycled view) and filled by bindView.
 */
public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {

    /**
     * The list passed to the constructor is used as given, not copied, so changes made through the
     * caller's own reference show only after notifyDataSetChanged.
     */
    protected List<T> mObjects;
    private final Context mContext;
    private boolean mNotifyOnChange = true;

    public EnhancedArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public EnhancedArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        // A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing.
        mObjects = objects == null ? new ArrayList<T>() : objects;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    public Context getContext() {
        return mContext;
    }

    public void add(T object) {
        mObjects.add(object);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(T object, int index) {
        mObjects.add(index, object);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(T object) {
        // List.remove drops only the first equal element; an absent object leaves the list
        // unchanged but still triggers a refresh.
        mObjects.remove(object);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(mObjects, comparator);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Turning notifying back on here limits setNotifyOnChange(false) to the mutations made
        // before the next refresh.
        mNotifyOnChange = true;
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // newView runs only when there is no view to reuse, so bindView must set every field:
            // a reused view still shows whatever the previous row put in it.
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }
}
