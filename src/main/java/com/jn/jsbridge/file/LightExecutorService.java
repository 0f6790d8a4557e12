/*
 * Runs cache downloads on a fixed pool of three threads per available processor, shared
 * process-wide through getInstance. submit builds one download thread per url and tracks its
 * Future by url, and threads the pool rejects wait in a pending map. When a url succeeds, fails or
 * stops, the listener clears that url from both maps and resubmits all pending threads through
 * goTo. On success it also hands the downloaded path to DowloadFileManager.remove, which moves the
 * file into the cache.
 */
package com.jn.jsbridge.file;

import android.content.Context;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * 缓存文件的下载线程池
 */
public class LightExecutorService {


    private Context mContext;
    private static LightExecutorService mLightIntance;
    /**
     * Example: 4 available processors give a pool of 12 threads.
     */
    private static final int poolsize = 3;
    private String path;

    /**
     * 线程池拒绝后等待重新提交的下载线程
     */
    private LinkedHashMap<String, NSMeapDownLoadThread> mDownLoadThread = new LinkedHashMap<>();

    private LinkedHashMap<String, Future> mLinkFuture = new LinkedHashMap<>();


    private ExecutorService mService;


    public LightExecutorService(Context mContext, String path) {
        this.mContext = mContext;
        this.path = path;
        int cpuNums = Runtime.getRuntime().availableProcessors();
        mService = Executors.newFixedThreadPool(cpuNums * poolsize);
    }

    /**
     * The path from the first call is kept, and paths passed later are ignored.
     */
    public static LightExecutorService getInstance(Context mContext, String path) {
        synchronized (LightExecutorService.class) {
            if (mLightIntance == null) {
                mLightIntance = new LightExecutorService(mContext, path);

            }

            return mLightIntance;

        }


    }


    /**
     * 提交下载任务
     *
     * @param url
     * @return 总是返回true
     */
    public boolean submit(String url) {


        // A new download thread is built only when the url is not pending and has no Future, or
        // only a finished one; all other cases go to the else branch.
        if (!mDownLoadThread.containsKey(url) && (!mLinkFuture.containsKey(url) || mLinkFuture.get(url).isDone())) {
            NSMeapDownLoadThread localThread = new NSMeapDownLoadThread(mContext, url, path, new DataTransferThread.NSMeapOnStateChangeListener() {

                @Override
                public void onWaiting(String fileUrl) {

                }

                @Override
                public void onStop(String fileUrl) {
                    mDownLoadThread.remove(fileUrl);
                    mLinkFuture.remove(fileUrl);
                    // Stopping frees the url's slot and gives pending downloads a retry.
                    goTo();


                }

                @Override
                public void onStart(String fileUrl, String fileToken) {

                }

                @Override
                public void onSuccess(String fileUrl, String localPath, String fileToken) {
                    mDownLoadThread.remove(fileUrl);
                    mLinkFuture.remove(fileUrl);
                    // The manager copies the downloaded file into the cache and records it before
                    // pending downloads are retried.
                    DowloadFileManager.getIntance(mContext).remove(fileUrl, localPath);
                    goTo();

                }

                @Override
                public void onLoading(String fileUrl, int max, int progress, int network) {

                }

                @Override
                public void onFailure(String fileUrl, String error) {

                    mDownLoadThread.remove(fileUrl);
                    mLinkFuture.remove(fileUrl);
                    goTo();

                }
            }, false, path);

            try {
                // The stored Future makes a repeat submit for a running url start nothing.
                Future f = mService.submit(localThread);
                mLinkFuture.put(url, f);


            } catch (RejectedExecutionException e) {

                // A rejected thread waits here until some download ends and goTo retries it.
                mDownLoadThread.put(url, localThread);

            }


        } else {
            if (mLinkFuture.containsKey(url)) {
                // A pending url whose earlier Future has finished gets its waiting thread
                // submitted again.
                if (mLinkFuture.get(url).isDone()) {
                    mLinkFuture.remove(url);

                    NSMeapDownLoadThread thread = mDownLoadThread.get(url);

                    try {
                        Future f = mService.submit(thread);
                        mLinkFuture.put(url, f);
                    } catch (RejectedExecutionException e) {
                        mDownLoadThread.put(url, mDownLoadThread.get(url));
                    }

                }
            } else {
                // A pending url with no Future is submitted right away; if the pool rejects it, it
                // simply stays pending.
                try {

                    mLinkFuture.put(url, mService.submit(mDownLoadThread.get(url)));

                } catch (RejectedExecutionException e) {
                    // 被拒绝时忽略
                }
            }

        }


        // Returns true whether the download started, was queued or was already running.
        return true;
    }


    /**
     * Resubmits every pending thread and records each new Future; resubmitted entries remain in
     * the pending map.
     */
    private void goTo() {
        if (!mDownLoadThread.isEmpty()) {
            Iterator<String> iterator = mDownLoadThread.keySet().iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                try {
                    mLinkFuture.put(path, mService.submit(mDownLoadThread.get(path)));

                } catch (RejectedExecutionException e) {
                    // 被拒绝时忽略
                }

            }
        }
    }


}
