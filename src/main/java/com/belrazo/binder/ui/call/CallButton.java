/*
 * A call control button that, after inflation, finds its icon, label and background children and
 * greys them out when disabled. Disabling multiplies the background drawable and the icon by a
 * shared disabled color, and enabling clears those filters. The label's enabled state follows the
 * button's. The layout must contain children with ids image1, text1 and background, and setText,
 * setIcon or setEnabled called before onFinishInflate would fail on null fields.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The buttons for binder call.
 */

public class CallButton extends FrameLayout {
    /**
     * Static, so all instances share it; each inflation reloads it from resources.
     */
    private static int disabledColor = 0;

    private View background;
    private ImageView iconView;
    private TextView textView;

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        iconView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        background = (View) super.findViewById(R.id.background);

    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setIcon(@DrawableRes int drawableId) {
        iconView.setImageResource(drawableId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Tints the background child's own drawable; if that child has no background drawable,
        // only the icon and label change.
        Drawable d = background.getBackground();
        if (d != null) {
            if (enabled) {
                d.setColorFilter(null);
            } else {
                // MULTIPLY darkens each pixel by the disabled color, keeping the drawable's shape
                // and shading.
                d.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            }
        }
        if (enabled) {
            iconView.setColorFilter(null);
        } else {
            iconView.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }

        textView.setEnabled(enabled);

        super.setEnabled(enabled);
    }
}
