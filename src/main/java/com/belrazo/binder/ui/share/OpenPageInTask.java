/*
 * Opens a single binder page in another app. A location page (type 90) launches a map view intent,
 * and other pages are turned into a local file and handed to an ACTION_SEND chooser. onPreExecute
 * checks whether the page's background or vector content is still missing. If so, it lists the
 * page in mDownloadingPages, shows a 0–100 progress dialog and starts the downloads, whose
 * callbacks publish progress and remove list entries. doInBackground first tries to produce the
 * file, otherwise polls every 500 ms until the list is empty and tries again. onPostExecute
 * dismisses the dialog and shares the result with a MIME type picked from the page type.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageInTask extends AsyncTask<Boolean, Integer, File> {

    private final static String logTag = OpenPageInTask.class.getSimpleName();
    /**
     * Created only when a download starts, so it stays null and is neither shown nor dismissed
     * when the page content is already local.
     */
    private ProgressDialog progressDialog;

    private final Context context;
    private final BinderPage page;
    private PageElementsDataProvider dataProvider;

    /**
     * Pages with pending downloads, one entry per outstanding download. It is filled on the main
     * thread, emptied from download callbacks and polled by doInBackground; Vector synchronizes
     * each of these individual calls.
     */
    protected final Vector<BinderPage> mDownloadingPages = new Vector<BinderPage>();

    public OpenPageInTask(Context context,
                          PageElementsDataProvider dataProvider, BinderPage page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    /**
     * Matches by equals, so a callback counts as current while at least one entry for the page
     * remains; once the last entry is removed, later callbacks for that page are ignored.
     */
    private boolean isPageDownloading(BinderPage page) {
        if (mDownloadingPages == null || mDownloadingPages.isEmpty())
            return false;

        for (BinderPage i : mDownloadingPages) {
            if (i != null && i.equals(page))
                return true;
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        Log.d(logTag, "onPreExecute()");

        // The entry added here, together with the extra one addDownloadingListener adds for types
        // 0 and 10, keeps doInBackground waiting until every started download has finished or
        // failed.
        if (isDownloading()) {
            mDownloadingPages.add(page);
            showProgressDialog(100);
            addDownloadingListener();
        }
    }

    /**
     * True when the content this page type needs has no local path yet: the background for types 0
     * and 10, the vector file for types 20, 30, 50 and 70. Any other type, or a null page, counts
     * as ready.
     */
    protected boolean isDownloading() {
        if (page != null) {
            switch (page.getType()) {
                case 0:
                case 10:
                    String bgPath = page.getBackgroundPath();
                    return TextUtils.isEmpty(bgPath);
                case 20:
                case 30:
                case 50:
                case 70:
                    String svgPath = page.getVectorPath();
                    return TextUtils.isEmpty(svgPath);
            }
        }

        return false;
    }

    /**
     * Starts the downloads for the page type and registers callbacks that forward progress,
     * failure and completion to the notify methods, but only while the page is still listed.
     */
    protected void addDownloadingListener() {
        if (page != null) {
            switch (page.getType()) {
                case 0:
                case 10:
                    // these pages need the background as well as the vector content
                    mDownloadingPages.add(page);
                    page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

                        @Override
                        public void onProgressUpdate(String taskId, long completed, long totalBytes) {
                            if (isPageDownloading(page)) {
                                notifyDownloadProgress(page, completed, totalBytes);
                            }
                        }

                        @Override
                        public void onError(String taskId, int errorCode, String errorMsg) {
                            if (isPageDownloading(page)) {
                                notifyDownloadFailed(page, errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onComplete(String taskId, String filePath) {
                            if (isPageDownloading(page)) {
                                notifyDownloadCompleted(page);
                            }
                        }
                    });
                // Types 0 and 10 fall through and also start the vector download. The page is listed
                // once per download, and each callback that completes or fails removes one entry;
                // the wait in doInBackground ends when none are left.
                case 20:
                case 30:
                case 50:
                case 70:
                    page.downloadVectorPath(new EntityBase.OnDownloadListener() {

                        @Override
                        public void onProgressUpdate(String taskId, long completed, long totalBytes) {
                            if (isPageDownloading(page)) {
                                notifyDownloadProgress(page, completed, totalBytes);
                            }
                        }

                        @Override
                        public void onError(String taskId, int errorCode, String errorMsg) {
                            if (isPageDownloading(page)) {
                                notifyDownloadFailed(page, errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onComplete(String taskId, String filePath) {
                            if (isPageDownloading(page)) {
                                notifyDownloadCompleted(page);
                            }
                        }
                    });
            }
        }
    }

    /**
     * The first parameter is passed to the renderer for image and PDF pages; with no parameter the
     * task returns null, and for non-location pages onPostExecute then shows the not-ready toast.
     */
    @Override
    protected File doInBackground(Boolean... params) {
        //without out put file path.
        File outputFile = null;

        if (params != null && params.length != 0) {
            //withAnnotation
            boolean b = (boolean) params[0];

            // When the content is already local this returns at once. If nothing was listed but
            // the file is still null, the wait loop is skipped and the second attempt runs
            // immediately.
            outputFile = getLocalPageFile(b);

            if (outputFile != null) {
                Log.d(logTag, "doInBackground(), local path: " + outputFile);
            } else {
                Log.d(logTag, "doInBackground(), downloading...");

                try {
                    // A failed download also removes its entry, so the wait ends after errors too
                    // and the second attempt may still return null. An interrupt ends the wait
                    // early and goes straight to the second attempt.
                    while (!mDownloadingPages.isEmpty()) {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(logTag, "doInBackground(), downloaded");
                outputFile = getLocalPageFile(b);
            }
        }
        return outputFile;
    }

    @Override
    protected void onPostExecute(File filePath) {
        Log.d(logTag, "onPostExecute(), local path: " + filePath);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The MIME type is null for types without a mapping, such as 90, which openLocalFile
        // handles without it.
        openLocalFile(filePath, getMimeType(page));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            int progress = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Types 0, 10 and 50 are rendered to a bitmap and written as a PNG temp file; types 20, 30 and
     * 70 reuse the downloaded vector file as it is; any other type yields null. The boolean goes
     * to BinderPageUtil.renderPage unchanged.
     */
    private File getLocalPageFile(boolean b) {
        File outputFile = null;

        if (page == null) {
            Log.w(logTag, "process(), no this page");
            return outputFile;
        }

        switch (page.getType()) {
            case 0:
            case 10:
            case 50:
                Bitmap bmp = BinderPageUtil.renderPage(dataProvider, page, b);
                if (bmp == null) {
                    return outputFile;
                }
                FileOutputStream outputStrem = null;
                try {
                    outputFile = createTempPageFile(ApplicationDelegate.getContext(), page, ".png");
                    if (outputFile == null) {
                        return null;
                    }
                    outputStrem = new FileOutputStream(outputFile);
                    // PNG is lossless, so the quality value of 100 has no effect; the stream is
                    // closed in finally whether or not compress succeeds.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStrem);
                } catch (IOException exp) {
                    Log.e(logTag, "Error when save bitmap.", exp);
                    return null;
                } finally {
                    if (outputStrem != null) {
                        try {
                            outputStrem.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 20:
            case 30:
            case 70:
                String svgPath = page.getVectorPath();
                if (!TextUtils.isEmpty(svgPath)) {
                    outputFile = new File(svgPath);
                }
                break;
        }

        return outputFile;
    }

    /**
     * Max is 100 because progress is published as a percentage.
     */
    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Location pages (type 90) skip the file entirely and open a geo: URI. Every other type needs
     * an existing file, otherwise a toast asks the user to retry. A null context makes the call do
     * nothing.
     */
    private void openLocalFile(File filePath, String mimeType) {
        if (context != null) {
            //special process the location.
            if (page != null && page.getType() == 90) {
                // The geo_location tag holds a JSON string. A missing tag, unparsable JSON or a
                // location that is not a JSON object stops here with only a log entry.
                String geoLocation = (String) page.getPageTags().get("geo_location");
                if (TextUtils.isEmpty(geoLocation)) {
                    Log.e(logTag, "getLocation() geoLocation null ");
                    return;
                }

                Map<String, Object> map = JSONUtil.parse(geoLocation);

                if (map == null) {
                    Log.e(logTag, "getLocation() map null ");
                    return;
                }
                String name = (String) map.get("title");
                if(TextUtils.isEmpty(name)){
                    name = "";
                }
                Object object = map.get("location");
                if (object instanceof JSONObject) {
                    double lat = 0;
                    double lng = 0;
                    // If lat or lng is missing, the exception is only printed and that coordinate
                    // stays 0.
                    try {
                        lat = ((JSONObject)object).getDouble("lat");
                        lng = ((JSONObject)object).getDouble("lng");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For lat 48.85, lng 2.35 and title "Old Town" this builds
                    // geo:48.85,2.35?q=Old%20Town; an empty title leaves q= with nothing after it.
                    Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(name));
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    context.startActivity(mIntent);
                } else {
                    Log.e(logTag, "getLocation() ! location instanceof JSONObject ");
                }
                return;
            }

            if (filePath != null && filePath.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // FileUriParser turns the local file into the URI the receiving app is given.
                intent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(context, filePath));

                intent.setType(mimeType);
                context.startActivity(Intent.createChooser(intent, ApplicationDelegate.getString(R.string.Open_in)));
            } else {
                //show a error.
                String errMsg = ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), errMsg);
            }
        }
    }

    /**
     * Converts bytes to a percentage: 512 of 2048 bytes gives 25. A totalBytes of 0 publishes
     * nothing instead of dividing by zero. Each download reports its own percentage, so for types
     * 0 and 10 the bar follows whichever download reported last.
     */
    protected void notifyDownloadProgress(BinderPage page, long completed, long totalBytes) {
        if (totalBytes != 0) {
            int progress = (int) (completed * 1.0 / totalBytes * 100);
            super.publishProgress(progress);
        }
    }

    /**
     * A failure only drops one list entry so the wait in doInBackground can finish; the error code
     * and message are not used here.
     */
    protected void notifyDownloadFailed(BinderPage page, int errorCode, String errMsg) {
        removeDownloadingPage(page);
    }

    protected void notifyDownloadCompleted(BinderPage page) {
        super.publishProgress(100);
        removeDownloadingPage(page);
    }

    /**
     * Builds tmp_<base page name><suffix> in the external cache dir, falling back to the page id
     * when the name has no base part. The "tmp_" part keeps the prefix at the three characters
     * createTempFile requires, and the random part it inserts keeps repeated shares apart. Returns
     * null when the file cannot be created.
     */
    private File createTempPageFile(Context context, BinderPage page, String surfixIn) {
        File outputTmp = null;
        try {
            String fileNamePrefix = FilenameUtils.getBaseName(BinderPageUtil.getPageName(page));
            if (TextUtils.isEmpty(fileNamePrefix)) {
                fileNamePrefix = page.getId();
            }
            String surfix = surfixIn;
            if (TextUtils.isEmpty(surfix)) {
                surfix = getPageSuffix(page);
            }
            outputTmp = File.createTempFile("tmp_" + fileNamePrefix, surfix, context.getExternalCacheDir());
            return outputTmp;
        } catch (IOException exp) {
            Log.e(logTag, "Error when create temp file.", exp);
            return outputTmp;
        }
    }

    /**
     * Consulted only when no suffix is passed in. Type 20 maps to .html and 50 to .pdf. Any other
     * type takes the extension of the original document name, then of the page name, so
     * "notes.docx" gives ".docx"; with neither name the suffix stays empty.
     */
    private String getPageSuffix(BinderPage page) {
        String surfix = "";
        switch (page.getType()) {
            case 20:
                surfix = ".html";
                break;
            case 50:
                surfix = ".pdf";
                break;
            default:
                String originalDocName = page.getOriginalDocumentName();
                if (!TextUtils.isEmpty(originalDocName)) {
                    surfix = "." + FilenameUtils.getExtension(originalDocName);
                } else {
                    originalDocName = page.getName();
                    if (!TextUtils.isEmpty(originalDocName)) {
                        surfix = "." + FilenameUtils.getExtension(originalDocName);
                    }
                }
                break;
        }
        return surfix;
    }

    /**
     * Removes only the first matching entry, so a page listed twice needs two callbacks before the
     * list empties.
     */
    private void removeDownloadingPage(BinderPage page) {
        if (mDownloadingPages != null) {
            Iterator<BinderPage> itor = mDownloadingPages.iterator();

            while (itor.hasNext()) {
                BinderPage i = itor.next();

                if (i != null && i.equals(page)) {
                    itor.remove();
                    return;
                }
            }
        }
    }

    private String getMimeType(BinderPage page) {
        String mimeType = null;
        if(page != null) {
            switch (page.getType()) {
                case 0:
                    mimeType = "image/*";
                    break;
                case 10:
                    mimeType = "image/*";
                    break;
                case 20:
                    mimeType = "text/html";
                    break;
                case 30:
                    mimeType = "video/*";
                    break;
                case 40:
                    mimeType = "audio/*";
                    break;
                case 50:
                    mimeType = "application/pdf";
                    break;
                case 60:
                    mimeType = "text/plain";
                    break;
                case 70:
                    mimeType = "video/*";
                    break;
                case 80:
                    mimeType = "image/*";
                    break;
            }
        }
        return mimeType;
    }
}
