/*
 * Settings row that shows a piece of text in its widget area on the right.
 */
package com.alritro.nest.setting.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alritro.rmad.R;

/**
 * 右侧显示一段文字的设置项
 */
public class TextViewPreference extends Preference {

    private CharSequence mText;

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain a TextView with id preference_text, which onBindView
        // looks up.
        setWidgetLayoutResource(R.layout.preference_widget_text);
    }

    public void setText(CharSequence text) {
        mText = text;
        // notifyChanged makes the list rebind this row, so text set after the row is on screen
        // reaches it through onBindView.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.preference_text)).setText(mText);
    }
}
