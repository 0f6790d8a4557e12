/*
 * Turns binder feeds, files and pages into relative download URLs for a caller-supplied
 * OnDownloadCallback, and separately queues plain URI downloads with the system DownloadManager.
 * Each downloadBy* entry point picks a resource and a page list from its argument.
 * dispatchDownload then chooses between a comma-joined multi-page PDF URL, a single-page URL and a
 * resource URL. When pages carry annotations, it asks the user first through a dialog. On the
 * callback paths no request is sent here; the callback gets the URL and decides what to fetch.
 */
package com.belrazo.binder.ui.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Android Download Manager 工具
 */
public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Receives the URLs built in this class; single is true only for the one-page URL from
     * downloadPage and false for the comma-joined multi-page URL.
     */
    public interface OnDownloadCallback {
        void onDownloadPages(String url, List<BinderPage> pages, boolean single);

        void onDownloadResource(String url, BinderResource resource);
    }

    private DownloadUtils() {
    }

    /**
     * A null uri shows a failure toast naming the file, but a disabled download manager only logs
     * and returns with no toast. Before queuing, the name loses backslash, slash, colon, asterisk,
     * question mark, double quote, angle brackets and pipe, so a:b?.pdf becomes ab.pdf. The file
     * lands in the public Downloads folder under that name, with a notification that stays after
     * completion and a MIME type looked up from the lower-cased name.
     */
    public static void download(Context context, Uri uri, String fileName) {
        if (uri == null) {
            Log.e(TAG, "download(), invalid path");
            UIDevice.showToastMessage(context, context.getString(R.string.Download_failed_please_try_again, fileName));
            return;
        }

        if (!UIDevice.isDownloadManagerEnabled(context)) {
            Log.e(TAG, "download(), sd card is not exist");
            return;
        }

        //remove the special characters.
        fileName = fileName.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "");

        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                fileName);
        request.setTitle(fileName);
        request.setDescription(ApplicationDelegate.getString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType(MimeUtil.getMimeType(fileName.toLowerCase()));

        downloadManager.enqueue(request);
        UIDevice.showLongToast(context, R.string.Downloading);
    }

    /**
     * The resource falls back in three steps: the feed's original resource, then its resource,
     * then the original resource of its file. A null feed does nothing, and the signature-file
     * shortcut is never taken on this path.
     */
    public static void downloadByFeed(Context context,
                                      PageElementsDataProvider elementsProvider,
                                      BinderFeed feed, OnDownloadCallback callback) {
        if (feed != null) {
            List<BinderPage> pages = feed.getPages();
            BinderResource resource = feed.getOriginalResource();
            if (resource == null) {
                resource = feed.getResource();
            }
            if (resource == null) {
                BinderFile file = feed.getFile();
                if (file != null) {
                    resource = file.getOriginalResource();
                }
            }
            dispatchDownload(context, pages, resource, elementsProvider, callback, false);
        }
    }

    public static void downloadByFile(Context context, PageElementsDataProvider elementsProvider,
                                      BinderFile file, OnDownloadCallback callback) {
        if (file != null) {
            List<BinderPage> pages = file.getPages();
            BinderResource resource = file.getOriginalResource();

            // check if is SignatureFile
            boolean isSignFile = false;
            // A signature file downloads its converted PDF instead of the original resource, and
            // the true flag makes dispatchDownload skip every page check for it.
            if (file instanceof SignatureFile) {
                resource = ((SignatureFile) file).getConvertedPdf();
                isSignFile = true;
            }
            dispatchDownload(context, pages, resource, elementsProvider, callback, isSignFile);
        }
    }

    public static void downloadByPage(Context context, PageElementsDataProvider elementsProvider,
                                      BinderPage page, OnDownloadCallback callback) {
        if (page != null) {
            BinderFile file = page.getFile();
            downloadByFile(context, elementsProvider, file, callback);
        }
    }

    /**
     * Signature files go straight to the resource, and so does a null or empty page list.
     * Otherwise the type of pages.get(0) decides, and type 0 always gives the combined page URL.
     * Only the first page is inspected, so a mixed list follows its first page.
     */
    private static void dispatchDownload(Context context, List<BinderPage> pages, BinderResource resource,
                                         PageElementsDataProvider elementsProvider, OnDownloadCallback callback,
                                         boolean isSignFile) {
        if (isSignFile) {
            downloadResource(resource, callback);
        } else {
            if (pages != null && pages.size() > 0) {
                if (pages.get(0).getType() == 0) {
                    downloadPages(pages, callback);
                } else {
                    // With annotations the user chooses in a dialog. Without them an available
                    // resource wins; failing that, one page gets its own URL and several get the
                    // combined URL.
                    if (BinderPageUtil.hasAnnotations(elementsProvider, pages)) {
                        showDownloadChoice(context, pages, resource, callback);
                    } else {
                        if (resource != null) {
                            downloadResource(resource, callback);
                        } else {
                            if (pages.size() == 1) {
                                downloadPage(pages.get(0), callback);
                            } else {
                                downloadPages(pages, callback);
                            }
                        }
                    }
                }
            } else {
                downloadResource(resource, callback);
            }
        }
    }

    /**
     * Joins page sequences with commas and drops the trailing comma, so sequences 3, 5 and 8 give
     * /download?d=&type=pdf&pages=3,5,8. The trim needs at least one page, which the callers here
     * ensure by checking the list size first.
     */
    private static void downloadPages(List<BinderPage> pages, OnDownloadCallback callback) {
        if (pages != null) {
            String params = "";
            for (int i = 0; i < pages.size(); i++) {
                params = params + pages.get(i).getSequence() + ",";
            }
            params = params.substring(0, (params.length() - 1));

            String url = "/download?d=&type=pdf&pages=" + params;
            if (callback != null) {
                callback.onDownloadPages(url, pages, false);
            }
        }
    }

    /**
     * Keys 101 and 102 tag the two choices, and the click handler reads them back through
     * getItemId. It therefore needs the adapter from AndroidUtils.createArrayAdapter to return
     * these keys as item ids. Choice 102 repeats the non-annotated fallback from dispatchDownload,
     * and Cancel only dismisses.
     */
    private static void showDownloadChoice(final Context context, final List<BinderPage> pages,
                                           final BinderResource resource, final OnDownloadCallback callback) {

        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.MXAlertDialog);
        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(101, R.string.Image_with_Annotation);
        sparseIntArray.put(102, R.string.Image_without_Annotation);
        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(context, sparseIntArray);
        b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int resId = (int) arrayAdapter.getItemId(which);
                if (resId == 101) {
                    downloadPages(pages, callback);

                } else if (resId == 102) {
                    if (resource != null) {
                        downloadResource(resource, callback);
                    } else {
                        if (pages.size() == 1) {
                            BinderPage page = pages.get(0);
                            downloadPage(page, callback);
                        } else {
                            downloadPages(pages, callback);
                        }
                    }
                }
            }
        });
        b.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        b.show();
    }

    /**
     * Builds /<sequence>?d=, so sequence 42 gives /42?d=. A null resource ends here without
     * calling the callback, so a feed with no resource produces no download.
     */
    private static void downloadResource(BinderResource resource, OnDownloadCallback callback) {
        if (resource != null) {
            String url = "/" + resource.getSequence() + "?d=";
            if (callback != null) {
                callback.onDownloadResource(url, resource);
            }
        }
    }

    private static void downloadPage(BinderPage page, OnDownloadCallback callback) {
        if (page != null) {
            String url = null;
            // Page types 30 and 70 use the vector sequence and every other type uses the
            // background sequence. Page 7 with vector sequence 9 yields /7/9?d=.
            if (page.getType() == 30 || page.getType() == 70) {
                url = "/" + page.getSequence() + "/" + page.getVectorSequence() + "?d=";
            } else {
                url = "/" + page.getSequence() + "/" + page.getBackgroundSequence() + "?d=";
            }
            if (callback != null) {
                callback.onDownloadPages(url, Arrays.asList(page), true);
            }
        }
    }
}
