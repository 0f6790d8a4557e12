/*
 * Builds a vertical LinearLayout from a grouped table adapter in one pass. Each group gets an
 * optional header TextView, then one adapter-made cell per row, each with its own click handler.
 * Nothing is recycled: setAdapter and notifyDataSetChanged remove every child and rebuild from the
 * adapter's current counts, so they must be called again whenever the data changes.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.conversation.settings.BinderInfoBaseAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

/**
 * A table laid out as a plain vertical list: each group's header, then its rows, as the adapter
 * makes them. A tap on an enabled row is told to the cell click listener.
 */
public class ListViewLayout extends LinearLayout {

    private BinderInfoBaseAdapter adapter;
    private OnCellClickListener listener;

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BinderInfoBaseAdapter adapter) {
        this.adapter = adapter;
        // Rebuilds at once; a null adapter leaves the layout empty.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Row -1 in the IndexPath stands for the group itself rather than one of its rows.
            UITableHeaderItem header = adapter.headerItemForGroup(context, new IndexPath(g, -1));
            // A missing header or a header with no title adds no view, so that group starts
            // directly with its rows.
            if (header != null && header.getTitle() != null) {
                TextView tv = new TextView(context);
                tv.setText(header.getTitle());
                addView(tv);
            }
            for (int r = 0; r < adapter.getRowCount(g); r++) {
                final IndexPath indexPath = new IndexPath(g, r);
                final UITableCellItem item = adapter.getItem(indexPath);
                // No view is passed for reuse, so the adapter builds a fresh cell for every row on
                // every rebuild.
                UITableCellView cell = adapter.cellViewForRow(context, indexPath, item, null);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item and its path are captured when the cell is built, but the
                        // enabled flag is read at tap time. Toggling it on the same item object
                        // therefore takes effect without a rebuild, and a tap on a disabled row
                        // does nothing.
                        if (listener != null && item.isEnabled()) {
                            listener.onCellClick(v, indexPath);
                        }
                    }
                });
                addView(cell);
            }
        }
    }
}
