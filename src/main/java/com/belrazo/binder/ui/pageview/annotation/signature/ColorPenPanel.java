/*
 * Builds a vertical panel with one row, a label and a seek bar, for choosing a pen size, and
 * reports choices to a single OnPanelListener. The seek bar works in zero-based steps 0..19, while
 * callers and the listener see sizes 1..20, so setStrokeWidth subtracts one and onProgressChanged
 * adds one. Only drags by the user reach the listener; changes made in code only refresh the
 * label. The panel also handles clicks from eight color buttons and exposes the MXCOLORS palette.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Eight opaque ARGB colors, each with alpha byte FF; SignatureFragment takes entry 0 as its
     * starting stroke color.
     */
    public static final int[]       MXCOLORS        = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00, 0xFF8B00FF};


    private ColorRoundButton colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7, colorButton8;
    LinearLayout penSizeRow;
    private SeekBar penSizeSeekBar;
    private TextView penSizeLabel;
    /**
     * Single listener, null until setOnPanelListener is called; every callback is skipped while it
     * is null.
     */
    private OnPanelListener panelListener;

    /**
     * Sizes arrive 1-based, already shifted from seek bar progress.
     */
    public interface OnPanelListener {
        void onColorChanged(int color);
        void onPenSizeChanged(int newSize);
    };

    public void setOnPanelListener(OnPanelListener listener)
    {
        panelListener = listener;
    }

    public ColorPenPanel(final Context context) {
        super(context);
        setupLayout();
    }

    public ColorPenPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public ColorPenPanel(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    /**
     * Every constructor calls this, so the row and its views exist before any setter runs; the row
     * gets 20 px margins above and below.
     */
    private void setupLayout() {
        this.setOrientation(VERTICAL);
        buildPenSizeRow();

        addView(penSizeRow);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, 20, 0, 20);
        penSizeRow.setLayoutParams(lps);
    }

    private void buildPenSizeRow() {
        penSizeRow = new LinearLayout(getContext());
        penSizeRow.setOrientation(HORIZONTAL); // label + seekbar

        penSizeLabel = new TextView(getContext());
        penSizeLabel.setText("Pen Size:");
        penSizeRow.addView(penSizeLabel);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER_VERTICAL;
        lps.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(lps);

        penSizeSeekBar = new SeekBar(getContext());
        LayoutParams lps1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        penSizeSeekBar.setLayoutParams(lps1);
        penSizeSeekBar.setOnSeekBarChangeListener(this);
        penSizeRow.addView(penSizeSeekBar);
        // Max 19 gives 20 positions, progress 0..19, shown to the user as pen sizes 1..20.
        penSizeSeekBar.setMax(19);
    }

    /**
     * Maps a 1-based size to progress by subtracting one, e.g. 12 becomes progress 11, so sizes
     * from 1 to 20 fit the bar. A progress change made here reaches onProgressChanged with
     * fromUser false, so the listener is not told; the label is then set again from the value
     * passed in.
     */
    public void setStrokeWidth(int defaultSize) {
        if (penSizeSeekBar != null) {
            penSizeSeekBar.setProgress(defaultSize - 1);
        }

        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, defaultSize));
        }
    }

    public void setSelectedColor(int defaultColor) {
        return;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Clears the selection on all eight buttons first. Then, only when a listener is set, it
     * reports the clicked button's fill color and marks that button selected, so exactly one stays
     * highlighted; the clicked view must be a ColorRoundButton.
     */
    @Override
    public void onClick(View v) {

        colorButton1.setSelected(false);
        colorButton2.setSelected(false);
        colorButton3.setSelected(false);
        colorButton4.setSelected(false);
        colorButton5.setSelected(false);
        colorButton6.setSelected(false);
        colorButton7.setSelected(false);
        colorButton8.setSelected(false);

        if(panelListener!= null) {
            ColorRoundButton btn = (ColorRoundButton) v;
            panelListener.onColorChanged(btn.getFilledColor());
            btn.setSelected(true);
        }
    }

    /**
     * Progress p becomes size p + 1, so progress 0 means size 1 and 19 means 20. The label follows
     * every change, but the listener hears only the user's own drags, so values set through
     * setStrokeWidth are not echoed back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (panelListener != null && fromUser) {
            panelListener.onPenSizeChanged(progress + 1);
        }

        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
