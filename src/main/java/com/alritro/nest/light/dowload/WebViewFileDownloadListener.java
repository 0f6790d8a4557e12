/*
 * Handles WebView download requests by fetching the file with FileDownloader into a webDownload
 * folder under the library's default save root, then offering it to other apps through a system
 * chooser. Each onDownloadStart builds a new MyFileDownloader, which copies the cookies for the
 * URL into the request and clears the task's earlier record. Starting it first deletes cached
 * files older than 30 minutes on an IO thread. The completion callback adds an extension taken
 * from the URL when the saved name has none, and toasts for start, completion and failure are
 * posted to the main thread.
 */
package com.alritro.nest.light.dowload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.alritro.meap.cordova.LOG;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.utils.MimeTypeUtil;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

public class WebViewFileDownloadListener implements DownloadListener {

    private Context context;

    public WebViewFileDownloadListener(Context context) {
        // Only the application context is kept, so the listener holds no activity; this is also
        // why the chooser is started with NEW_TASK.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The user agent, content disposition, MIME type and length are ignored; the URL alone
        // drives the download.
        new MyFileDownloader(url, context).start();
    }

    private static class MyFileDownloader extends FileDownloadSampleListener {

        private static final String tag = MyFileDownloader.class.getSimpleName();
        private String path;
        private BaseDownloadTask task;
        private Context context;
        private Handler handler = new Handler(Looper.getMainLooper());
        private String extName;

        public MyFileDownloader(String url, Context context) {
            this.context = context.getApplicationContext();
            // Every download shares this one folder, and clearFiles prunes it.
            path = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "webDownload";
            // The extension is everything from the last dot in the whole URL: for .../report.pdf
            // it is ".pdf", a URL with no dot gives "", and a URL whose only dots are in the host
            // gives a long tail such as ".com/get", which the five-character limit in completed
            // rejects.
            extName = getExtName(url);
            // getCookie may return null when no cookie is stored; the header then carries an empty
            // value.
            String cookies = CookieManager.getInstance().getCookie(url);
            FileDownloader downloader = FileDownloader.getImpl();
            // The true flag makes path a directory, so the library picks the file name itself, and
            // forced re-download ignores any finished copy already there.
            task = downloader.create(url)
                    .setForceReDownload(true)
                    .addHeader("Cookie", cookies == null ? "" : cookies)
                    .setPath(path, true)
                    .setListener(this);
            // Drops any stored progress for this task id, so an earlier partial or finished state
            // does not carry over into the new download.
            downloader.clear(task.getId(), "");
        }

        public void start() {
            // Pruning runs asynchronously, so it may still be working while the new task begins.
            clearFiles();
            task.start();
            // Toasts must be shown on the main thread, so they are posted through the main-looper
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "正在下载，请稍候", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // warn fires when a task with the same id is already pending or running, and this
            // duplicate is paused.
            task.pause();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            String filePath = task.getTargetFilePath();
            NSMeapLogger.i(filePath + "----------------");
            File inputFile = new File(filePath);
            NSMeapLogger.i(inputFile.exists() + "----------------");
            // If the target file is missing, nothing is opened and no toast is shown.
            if (inputFile.exists()) {
                // Renaming happens only when the name has no dot and the extension, dot included,
                // is 1 to 5 characters: a file saved as "a1b2" with extName ".pdf" becomes
                // "a1b2.pdf".
                if (isCreatedFileName(inputFile) && !TextUtils.isEmpty(extName) && extName.length() <= 5) {
                    filePath += extName;
                    //有后缀名，重命名
                    File f = new File(filePath);
                    // A leftover file with the target name is removed first so renameTo can
                    // succeed; if the rename still fails, the file is opened under its old name.
                    if (f.exists()) {
                        f.delete();
                    }
                    if (inputFile.renameTo(f)) {
                        inputFile = f;
                    }
                    NSMeapLogger.i("rename to " + filePath + "----------------");
                }
                //打开文件
                openFile(inputFile);
                //提示用户下载完成
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        private void openFile(File inputFile) {
            //调用系统，打开下载好的文件
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(inputFile);
            } else {    // 处理android 7.0以上 “android.os.FileUriExposedException: file:// exposed beyond app through clipData” 问题
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this.context, "com.alritro.rmad.fileprovider", inputFile);
            }
            String type = MimeTypeUtil.getMIMEType(inputFile);
            intent.setDataAndType(uri, type);
            // A null title leaves the chooser title to the system, and NEW_TASK is required
            // because the application context starts the activity.
            Intent chooser = Intent.createChooser(intent, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(chooser);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            //提示用户下载失败
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }

        private String getExtName(String url) {
            int i = url.lastIndexOf(".");
            return i < 0 ? "" : url.substring(i);
        }

        private boolean isCreatedFileName(File file) {
            String name = file.getName();
            // A non-empty name with no dot is treated as lacking an extension.
            return !TextUtils.isEmpty(name) && !name.contains(".");
        }

        private void clearFiles() {

            Single.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    File file = new File(path);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            long currentTime = System.currentTimeMillis();
                            for (File f : files) {
                                if (f.isFile()) {
                                    //删除超过30分钟的缓存文件
                                    if (currentTime - f.lastModified() > 1800000) {
                                        f.delete();
                                        LOG.i(tag, "deleteFile: " + f.getName());
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }

    }
}
