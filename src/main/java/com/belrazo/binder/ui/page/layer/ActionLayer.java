/*
 * A frame holding one full-width horizontal progress bar, hidden until showProgress and hidden
 * again by hideProgress.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The layer over a page that shows the progress of its download.
 */
public class ActionLayer extends FrameLayout {

    private final ProgressBar progressBar;

    public ActionLayer(Context context) {
        this(context, null);
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts as GONE, so the layer takes no space until showProgress is called.
        setVisibility(GONE);
    }

    public void showProgress() {
        setVisibility(VISIBLE);
    }

    public void hideProgress() {
        setVisibility(GONE);
    }

    public void setProgress(int current, int total) {
        // A total of zero or less would leave the bar no usable maximum, so 100 is used instead;
        // for example, setProgress(30, 0) shows 30 of 100.
        progressBar.setMax(total > 0 ? total : 100);
        progressBar.setProgress(current);
    }
}
