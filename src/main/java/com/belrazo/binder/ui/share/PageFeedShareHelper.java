package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Shares a page or file of the viewer: its public link goes out through the app the user picks,
 * or, where it can open in another app, the page or file itself (OpenPageInTask, OpenResourceInTask).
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

    public void setAttachedActivity(Context context) {
        activity = context;
    }

    public void setDataProvider(PageElementsDataProvider provider) {
        dataProvider = provider;
    }

    public void setSource(Object item) {
        source = item;
    }

    /**
     * Saves the pages' images (with their annotations) to the phone's pictures.
     */
    public void saveToAlbumWithOptions() {
        List<BinderPage> pages = source instanceof BinderFeed ? ((BinderFeed) source).getPages()
                : source instanceof BinderFile ? ((BinderFile) source).getPages()
                : source instanceof BinderPage ? Collections.singletonList((BinderPage) source) : null;
        if (activity == null || pages == null) {
            return;
        }
        for (BinderPage page : pages) {
            GalleryUtil.saveToAlbum(activity, BinderPageUtil.renderPage(dataProvider, page, true), page.getId());
        }
    }

    /**
     * Offers the public link to copy or to send.
     */
    public void showPublicLinkOptions(final String link, int arg1) {
        if (activity == null || link == null) {
            return;
        }
        new AlertDialog.Builder(activity).setItems(new CharSequence[]{activity.getString(R.string.Copy), activity.getString(R.string.Share)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardUtil.copyToClipboard(activity, link);
                            UIDevice.showShortToast(activity, R.string.Copied_Successfully);
                        } else {
                            shareLink(link);
                        }
                    }
                }).show();
    }

    /**
     * Offers the public link to the apps that send text; where the page or file can open in
     * another app (canOpenIn), the user first picks between its link and the page or file itself (with
     * its annotations where hasAnnotations). The chooser's intent or the dialog, or null without an activity
     * or a link.
     */
    public Object showShareOptions(boolean canOpenIn, final boolean hasAnnotations, final String link, int arg3) {
        if (activity == null || link == null) {
            return null;
        }
        final AsyncTask<Boolean, Integer, File> openIn = canOpenIn ? openInTask() : null;
        if (openIn == null) {
            return shareLink(link);
        }
        return new AlertDialog.Builder(activity).setItems(new CharSequence[]{activity.getString(R.string.Share), activity.getString(R.string.Open_in)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            shareLink(link);
                        } else {
                            openIn.execute(hasAnnotations);
                        }
                    }
                }).show();
    }

    /** The page (a message's or a file's first) or the resource that opens in another app; null for others. */
    private AsyncTask<Boolean, Integer, File> openInTask() {
        Object item = source instanceof BinderFeed ? ((BinderFeed) source).getFirstPage()
                : source instanceof BinderFile ? ((BinderFile) source).getFirstPage() : source;
        if (item instanceof BinderPage) {
            return new OpenPageInTask(activity, dataProvider, (BinderPage) item);
        }
        return item instanceof BinderResource ? new OpenResourceInTask(activity, (BinderResource) item) : null;
    }

    private Intent shareLink(String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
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
