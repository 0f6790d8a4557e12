package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A round button of one pen colour in the colour row of {@link ColorPenPanel}. */
public class ColorRoundButton extends View {

    private int filledColor;

    public ColorRoundButton(Context context) {
        super(context);
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFilledColor() {
        return filledColor;
    }
}
