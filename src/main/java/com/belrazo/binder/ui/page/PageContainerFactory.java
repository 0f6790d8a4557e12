package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.page.web.WebPageContainer;

/**
 * The default page views: every page is shown in a web page container, which renders the page's
 * image or web content.
 */
public class PageContainerFactory extends AbsPageContainerFactory {

    @Override
    public PageContainer create(Context context, int pageType) {
        return new WebPageContainer(context);
    }
}
