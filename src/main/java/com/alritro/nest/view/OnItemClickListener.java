/*
 * Callback for a click on a positioned item, given its view.
 */
package com.alritro.nest.view;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
