package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.page.PageContainer;

/**
 * The base of the page views that show a location page on a map.
 */
public abstract class AbsLocationPageContainer extends PageContainer {

    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
