/*
 * A horizontal row built in code: a title that takes all free width, a detail text after it, and a
 * check box that stays hidden until setChecked is first called. Callers fill in the texts through
 * the getters.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view of one table row: its title, its detail text and a check box at its end.
 */
public class UITableCellView extends LinearLayout {
    private TextView titleView;
    private TextView detailView;
    private CheckBox checkBox;

    public UITableCellView(Context context) {
        super(context);
        init(context);
    }

    public UITableCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Twelve dp of padding on every side, converted to pixels with the screen density.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        detailView = new TextView(context);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(GONE);
        // Width 0 with weight 1 lets the title take whatever width the detail text and check box
        // leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(detailView);
        addView(checkBox);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDetailView() {
        return detailView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setChecked(boolean checked) {
        // Any call shows the box, even with false, and nothing in this class hides it again.
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
    }
}
