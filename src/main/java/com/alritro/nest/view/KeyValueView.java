/*
 * Shows a key label and a value label from an inflated layout, filled from XML attributes at
 * construction or later through the setters. Both constructors go through initView, which binds
 * the two TextViews before any attribute is applied, so the setters work from construction on.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alritro.rmad.R;

public class KeyValueView extends RelativeLayout {
    @BindView(R.id.key)
    TextView mKeyView;
    
    @BindView(R.id.value)
    TextView mValueView;
    
    public KeyValueView(Context context) {
        super(context);
        initView(context, null);
    }
    
    public KeyValueView(Context context, 
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    private void initView(Context context, AttributeSet attrs) {
        // Passing this as root attaches the layout to this view and returns this, so the
        // background set below lands on the KeyValueView itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.key_value_view_layout, this);
        ButterKnife.bind(this);
        String keyText = null;
        String valueText = null;
        Drawable background = null;
        // With no attributes, as from the one-argument constructor, the layout's own texts and
        // background stay.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyValueView);
            // styleable indices: 0 background, 1 key text, 2 value text
            keyText = typedArray.getString(1);
            valueText = typedArray.getString(2);
            background = typedArray.getDrawable(0);
            // All values are read before recycle, after which the TypedArray must not be used.
            typedArray.recycle();
        }
        
        if (background != null) {
            rootView.setBackground(background);
        }
        
        if (keyText != null) {
            mKeyView.setText(keyText);
        }
    
        if (valueText != null) {
            mValueView.setText(valueText);
        }
    }
    
    public void setKeyText(String text) {
        mKeyView.setText(text);
    }
    
    public void setValueText(String text) {
        mValueView.setText(text);
    }
    
    public CharSequence getValueText(){
        return mValueView.getText();
    }
    
    public void setValueTextColor(@ColorInt int color) {
        mValueView.setTextColor(color);
    }
}
