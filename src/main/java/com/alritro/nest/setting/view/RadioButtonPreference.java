/*
 * Check box preference whose widget is a RadioButton, found in onCreateView.
 */
package com.alritro.nest.setting.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * 具有RadioButton的Preference
 */
public class RadioButtonPreference extends CheckBoxPreference {

    private RadioButton mRadioBtn;

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        mRadioBtn = (RadioButton) view.findViewById(android.R.id.checkbox);
        return view;
    }

    @Override
    protected void onClick() {
        // A click on a checked item is ignored, so a click can only turn it on; turning it off
        // must come from setChecked. The view must exist before a click, because mRadioBtn is read
        // here.
        if (!mRadioBtn.isChecked()) {
            super.onClick();
        }
    }
}
