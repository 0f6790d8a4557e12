/*
 * Builds a new PageContainer subclass for a numeric page view type: 0 and 10 give an image page, 1
 * an unknown page, 20 and 60 a web page, 30, 40 and 70 a media page, 80 a screen share view, and
 * 50 a PDF or image page chosen by a feature flag.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.ScreenShareContainerView;

public abstract class PageContainerFactoryBase extends AbsPageContainerFactory {

    @Override
    public PageContainer create(Context context, int pageViewType) {
        // Any type not listed returns null, which PageFragment logs before showing an empty root.
        PageContainer pageView = null;
        switch (pageViewType) {
            case 0:
            case 10:
                pageView = new ImagePageContainer(context);
                break;
            case 1:
                pageView = new UnknownPageContainer(context);
                break;
            case 20:
            case 60:
                pageView = new WebPageContainer(context);
                break;
            case 30:
            case 40:
            case 70:
                pageView = new MediaPageContainer(context);
                break;
            case 80:
                pageView = new ScreenShareContainerView(context);
                break;
            case 50:

                // The flag is read on every creation, so a change affects only containers created
                // afterwards.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                    pageView = new PdfPageContainer(context);
                } else {
                    pageView = new ImagePageContainer(context);
                }
                break;
        }
        return pageView;
    }
}
