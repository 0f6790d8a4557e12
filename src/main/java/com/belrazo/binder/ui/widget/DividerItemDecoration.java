/*
 * Draws a one-pixel line under each visible RecyclerView row that the listener accepts, and
 * reserves that pixel below the row so the line does not overlap the next row. getItemOffsets and
 * onDraw use the same enabled check, so the reserved space and the drawn line stay in step. A
 * given drawable is stretched across the padded width; without one, a grey rectangle is painted
 * with the shared Paint.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line under the rows of a list, where the listener allows one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int position, long id);
    }

    private OnDividerListener listener;
    private final Drawable divider;
    private final Paint paint = new Paint();

    /**
     * @param divider what the line is drawn with; null for a plain grey line
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
        paint.setColor(0xFFE0E0E0);
    }

    public DividerItemDecoration(Context context, Drawable divider) {
        this(divider);
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener every row gets a divider. The adapter position can be
     * RecyclerView.NO_POSITION for a row being removed, and it is passed on unchanged.
     */
    private boolean enabled(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        return listener == null || listener.isDividerEnabled(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set: 1 px when the divider is enabled, 0 otherwise.
        outRect.set(0, 0, 0, enabled(parent, view) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (enabled(parent, child)) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                if (divider != null) {
                    // The line fills the pixel just below the child's bottom, which is the space
                    // reserved in getItemOffsets. For example, a child ending at y=120 gets the
                    // band from 120 to 121.
                    divider.setBounds(left, child.getBottom(), right, child.getBottom() + 1);
                    divider.draw(c);
                } else {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + 1, paint);
                }
            }
        }
    }
}
