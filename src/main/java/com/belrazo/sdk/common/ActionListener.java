package com.belrazo.sdk.common;

import android.view.View;

/**
 * Handler for a UI action; with T as Void, obj is always null.
 */
public interface ActionListener<T> {
    void onAction(final View view, final T obj);
}
