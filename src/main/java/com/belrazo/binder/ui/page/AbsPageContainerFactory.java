package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Makes the view that shows a page of the given type.
 */
public abstract class AbsPageContainerFactory {

    public abstract PageContainer create(Context context, int pageType);
}
