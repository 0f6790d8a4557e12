package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

/**
 * Shares a page or file of the viewer: its public link goes out through the app the user picks.
 */
public class PageFeedShareHelper {

    private static final PageFeedShareHelper INSTANCE = new PageFeedShareHelper();

    private Context activity;
    private PageElementsDataProvider dataProvider;
    private Object source;

    public static PageFeedShareHelper getInstance() {
        return INSTANCE;
    }

    public void cleanup() {
        activity = null;
        dataProvider = null;
        source = null;
    }

    public void setAttachedActivity(Context arg0) {
        activity = arg0;
    }

    public void setDataProvider(PageElementsDataProvider arg0) {
        dataProvider = arg0;
    }

    public void setSource(Object arg0) {
        source = arg0;
    }

    public void saveToAlbumWithOptions() {
        
    }

    public void showPublicLinkOptions(String arg0, int arg1) {
        
    }

    /**
     * Offers the public link to the apps that send text; the chooser's intent, or null without an
     * activity or a link.
     */
    public Object showShareOptions(boolean arg0, boolean arg1, String arg2, int arg3) {
        if (activity == null || arg2 == null) {
            return null;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, arg2);
        BinderFile file = source instanceof BinderPage ? ((BinderPage) source).getFile()
                : source instanceof BinderFile ? (BinderFile) source : null;
        if (file != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        }
        Intent chooser = Intent.createChooser(send, null);
        activity.startActivity(chooser);
        return chooser;
    }
}
