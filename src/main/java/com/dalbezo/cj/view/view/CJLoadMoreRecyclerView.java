// Stands in for the grid library's load-more RecyclerView; the app only looks it up by type, so it is a plain RecyclerView.
package com.dalbezo.cj.view.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CJLoadMoreRecyclerView extends RecyclerView {

    public CJLoadMoreRecyclerView(Context context) {
        super(context);
    }

    public CJLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CJLoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
