/*
 * Compound view that inflates a layout holding an image and a text into itself, binds both by id,
 * and, when built from XML, fills them from styled attributes. Binding must come after inflation
 * because it looks the children up by id in what was just inflated.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alritro.rmad.R;

public class SwipeActionView extends LinearLayout {

    @BindView(R.id.action_image)
    ImageView mActionImageView;

    @BindView(R.id.action_text)
    TextView mActionTextView;

    public SwipeActionView(Context context) {
        super(context);
        initView(context, null);
    }

    public SwipeActionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Shared by both constructors; with null attrs, as when built in code, the image and text keep
     * whatever the inflated layout gives them.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(com.alritro.rmad.R.layout.swipe_action_view_layout, this);
        ButterKnife.bind(this);
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, com.alritro.rmad.R.styleable.SwipeActionView);
            // index 0: image resource, index 1: action text
            int imageResId = typedArray.getResourceId(0, 0);
            String actionText = typedArray.getString(1);
            // Recycled right after both reads, since values cannot be read from the array once it
            // is recycled.
            typedArray.recycle();
            // A resource id of zero is the default passed above and means the attribute was
            // absent, so the layout's own image is left in place.
            if (imageResId != 0) {
                mActionImageView.setImageResource(imageResId);
            }
            // getString gives null when the text attribute is unset, which keeps the layout's
            // text.
            if (actionText != null) {
                mActionTextView.setText(actionText);
            }
        }
    }

}
