/*
 * PreferenceGroup with no behaviour of its own, offering only the constructors that take XML
 * attributes, so it can be declared in preference XML.
 */
package com.alritro.nest.setting.view;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

public class PreferenceEmptyViewGroup extends PreferenceGroup {

    public PreferenceEmptyViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceEmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
