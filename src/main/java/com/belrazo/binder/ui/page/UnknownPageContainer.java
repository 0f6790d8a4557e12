/*
 * Shows, in place of a page, one centered text saying no preview could be made for the file.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * A file that has no page to show: says so.
 */
public class UnknownPageContainer extends PageContainer {

    public UnknownPageContainer(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.failed_to_generate_preview_page_for_this_file);
        addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected int getLayoutRes() {
        // No layout resource is named: the constructor builds the only child, the text view, in
        // code.
        return 0;
    }
}
