package com.belrazo.sdk.common;

import java.util.List;

public interface BaseRepo<T> {
    void cleanup();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    List<T> getList();

    /**
     * Each callback receives the whole batch of items created, deleted or updated in one change.
     */
    public interface OnRepoChangedListener<V> {
        void onCreated(List<V> addList);

        void onDeleted(List<V> deleteList);

        void onUpdated(List<V> updateList);
    }
}
