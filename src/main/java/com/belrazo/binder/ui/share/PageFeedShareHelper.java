package com.belrazo.binder.ui.share;

import android.content.Context;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

public class PageFeedShareHelper {

    private static final PageFeedShareHelper INSTANCE = new PageFeedShareHelper();

    public static PageFeedShareHelper getInstance() {
        return INSTANCE;
    }

    public void cleanup() {
        
    }

    public void setAttachedActivity(Context arg0) {
        
    }

    public void setDataProvider(PageElementsDataProvider arg0) {
        
    }

    public void setSource(Object arg0) {
        
    }

    public void saveToAlbumWithOptions() {
        
    }

    public void showPublicLinkOptions(String arg0, int arg1) {
        
    }

    public Object showShareOptions(boolean arg0, boolean arg1, String arg2, int arg3) {
        return null;
    }
}
