/*
 * Shares a binder resource's file through an ACTION_SEND chooser, downloading it first when it has
 * no local path. onPreExecute lists the resource in mDownloadingResources, shows a 0–100 progress
 * dialog and starts the download; the callbacks publish progress and remove the entry.
 * doInBackground copies the local file into the destination folder. If that copy fails, it polls
 * every 500 ms until the list is empty and then copies again. saveResource also sets the mimeType
 * field that onPostExecute passes to openLocalFile.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class OpenResourceInTask extends AsyncTask<Boolean, Integer, File> {

    private final static String logTag = OpenResourceInTask.class.getSimpleName();
    private ProgressDialog progressDialog;

    private final Context context;
    private final BinderResource resource;
    /**
     * Written by saveResource during doInBackground and read in onPostExecute. It stays null when
     * saveResource returns before that step, for example when the resource has no local path.
     */
    private String mimeType;

    /**
     * Holds the resource while its single download is pending; the wait in doInBackground ends
     * once a callback removes it.
     */
    protected final Vector<BinderResource> mDownloadingResources = new Vector<BinderResource>();

    public OpenResourceInTask(Context context, BinderResource resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    protected void onPreExecute() {
        Log.d(logTag, "onPreExecute()");

        if (isDownloading()) {
            mDownloadingResources.add(resource);
            showProgressDialog(100);
            addDownloadingListener();
        }
    }

    /**
     * True only when the resource exists and has no local path yet.
     */
    protected boolean isDownloading() {
        if (resource != null) {
            String bgPath = resource.getPath();
            if (TextUtils.isEmpty(bgPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks act only while the resource is still listed, so nothing is forwarded after the
     * first completion or failure removes it.
     */
    protected void addDownloadingListener() {
            resource.download( new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String taskId, long completed, long totalBytes) {
                    if (resource != null && mDownloadingResources.contains(resource)) {
                        notifyDownloadProgress(completed, totalBytes);
                    }
                }

                @Override
                public void onError(String taskId, int errorCode, String errorMsg) {
                    if (resource != null && mDownloadingResources.contains(resource)) {
                        notifyDownloadFailed(resource, errorCode, errorMsg);
                    }
                }

                @Override
                public void onComplete(String taskId, String filePath) {
                    if (resource != null && mDownloadingResources.contains(resource)) {
                        notifyDownloadCompleted(resource);
                    }
                }
            });
    }

    /**
     * With no parameter the task returns null and onPostExecute shows the not-ready toast.
     */
    @Override
    protected File doInBackground(Boolean... params) {
        //without out put file path.
        File outputFile = null;

        if (params != null && params.length != 0) {
            //withAnnotation
            boolean b = (boolean) params[0];

            outputFile = getLocalResourceFile(b);

            if (outputFile != null) {
                Log.d(logTag, "doInBackground(), local path: " + outputFile);
            } else {
                Log.d(logTag, "doInBackground(), downloading...");

                try {
                    // A failed download also removes the entry, so the wait ends either way and
                    // the second copy attempt may return null.
                    while (!mDownloadingResources.isEmpty()) {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(logTag, "doInBackground(), downloaded");
                outputFile = getLocalResourceFile(b);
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

        openLocalFile(filePath, mimeType);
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

    private File getLocalResourceFile(boolean b) {
        File outputFile = null;

        if (resource == null) {
            Log.w(logTag, "process(), no this file");
            return outputFile;
        }
        outputFile = saveResource(resource);

        return outputFile;
    }

    /**
     * Save the given resource to the dest folder.
     * @param resource The resource which you want to save it.
     * @return The copied file, or null if it could not be saved.
     */
    protected File saveResource(BinderResource resource) {
        File outputFile = null;

        if (resource == null) {
            Log.w(logTag, "saveResource(), failed");
            return outputFile;
        }

        String path = resource.getPath();
        if(TextUtils.isEmpty(path))
        {
            return outputFile;
        }

        // Set before the name and folder checks, so a resource with a path gets a MIME type even
        // if the copy is later abandoned.
        mimeType = getResourceMimeType(resource);

        String srcFileName = resource.getName();
        if (TextUtils.isEmpty(srcFileName)) {
            return null;
        }

        final String srcFilePath = resource.getPath();
        if (TextUtils.isEmpty(srcFilePath)) {
            return null;
        }

        final String tmpFolder = getDestFolder();
        if (TextUtils.isEmpty(tmpFolder)) {
            return null;
        }

        // Keeps only the last path component, so a name of "docs/2/report.pdf" is copied as
        // "report.pdf" directly in the destination folder.
        final String destFileName = FilenameUtils.getName(srcFileName);
        if (TextUtils.isEmpty(destFileName)) {
            return null;
        }

        File srcFile = new File(resource.getPath());
        outputFile = new File(tmpFolder, destFileName);

        try {
            // Compares canonical paths so the copy happens only if the target's parent resolves to
            // exactly the destination folder; otherwise null is returned.
            File destDir = new File(tmpFolder).getCanonicalFile();
            if (!destDir.equals(outputFile.getCanonicalFile().getParentFile())) {
                return null;
            }
            // A file of the same name already in the folder is overwritten; passing false gives
            // the copy a fresh modification time instead of the source's.
            FileUtils.copyFile(srcFile, outputFile, false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputFile;
    }

    /**
     * The dest folder where we are going to save the given resource to.
     * @return The folder file path.
     */
    protected String getDestFolder() {
        // Subclasses can override this to copy elsewhere; an empty result makes saveResource give
        // up and return null.
        return ApplicationDelegate.getTempFolder();
    }

    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openLocalFile(File filePath, String mimeType) {
        if (context != null) {
            if (filePath != null && filePath.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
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
     * Same percentage as for pages: 300 of 1200 bytes gives 25, and a totalBytes of 0 publishes
     * nothing.
     */
    protected void notifyDownloadProgress(long completed, long totalBytes) {
        if (totalBytes != 0) {
            int progress = (int) (completed * 1.0 / totalBytes * 100);
            super.publishProgress(progress);
        }
    }

    protected void notifyDownloadFailed(BinderResource resource, int errorCode, String errMsg) {
        mDownloadingResources.remove(resource);
    }

    protected void notifyDownloadCompleted(BinderResource resource) {
        super.publishProgress(100);
        mDownloadingResources.remove(resource);
    }

    /**
     * An application/pdf content type is used as it is. Otherwise the type of the first page of
     * the resource's file picks the MIME type, and unknown types or a missing first page fall back
     * to text/plain.
     */
    private String getResourceMimeType(BinderResource resource) {
        String mimeType = null;

        if(resource == null) {
            return  null;
        }

        if (resource.getContentType() != null && resource.getContentType().equals("application/pdf")) {
            mimeType = resource.getContentType();
        } else {
            BinderPage page = resource.getFile().getFirstPage();
            if (page != null) {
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
                    default:
                        mimeType = "text/plain";
                        break;
                }
            } else {
                mimeType = "text/plain";
            }
        }
        return mimeType;
    }
}
