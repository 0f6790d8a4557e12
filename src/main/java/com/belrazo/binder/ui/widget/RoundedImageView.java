/*
 * An ImageView with the two usual constructors and nothing added, so it draws exactly like
 * ImageView.
 */
package com.belrazo.binder.ui.widget;

public class RoundedImageView extends android.widget.ImageView {
    public RoundedImageView(android.content.Context context) {
        super(context);
    }

    public RoundedImageView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

}
