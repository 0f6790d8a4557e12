/*
 * Caches web resources on local storage. A lookup checks an in-memory url-to-file map first, then
 * the database record and its file. On a miss it queues a download with the shared
 * LightExecutorService and returns null for now. When a download succeeds, the executor calls
 * remove, which copies the file into a per-host folder under the cache directory, records it in
 * the database and adds it to the map, so later lookups hit. The instance is a process-wide
 * singleton built from the first Context given.
 */
package com.jn.jsbridge.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.util.NSMeapFileInfoUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

public class DowloadFileManager {

    private static DowloadFileManager dowloadFileManager;

    /**
     * 内存级别的缓存，url对应本地文件
     */
    private LinkedHashMap<String, File> mFileMap = new LinkedHashMap<>();

    /**
     * 设置默认缓存空间为20M
     */
    private long mSize = 20 * 1024 * 1024;

    /**
     * 设置默认缓存为 7天
     */
    private int longDay = 7;

    /**
     * Comma-joined suffix list that isCacheViald checks by substring; setCacheType replaces it
     * wholesale.
     */
    private String cacheType = "js,html,css,htm,png,jpg,jpeg";
    /*
       缓存文件夹
     */
    private String path;
    private Context mContext;
    private LightExecutorService executors;
    private DowloadCacheDatabase db;

    /**
     * Age limit in days used by the cleanup code; the default is 7.
     */
    public void setCacheDay(int day) {
        this.longDay = day;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    private DowloadFileManager(Context mContext) {
        this.mContext = mContext;
        // Cache root under the company path, created here before the executor and the database are
        // set up.
        this.path = UcFilePathUtil.getCompanyPath(mContext) + File.separator + "cache";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The executor singleton keeps the path from its first creation, so this path only takes
        // effect if the executor is created here first.
        this.executors = LightExecutorService.getInstance(mContext, path);
        db = new DowloadCacheDatabase(mContext);

    }


    public static DowloadFileManager getIntance(Context mContext) {

        // Locking on the class makes concurrent first calls build a single instance, and the
        // Context of any later call is ignored.
        synchronized (DowloadFileManager.class) {
            if (dowloadFileManager == null) {

                dowloadFileManager = new DowloadFileManager(mContext);

            }

            return dowloadFileManager;

        }

    }


    /**
     * 依次查找内存缓存和本地文件缓存，都没有时提交下载
     *
     * @param url
     * @return 缓存文件，没有时返回null
     */
    public File findLocalCacheFile(String url) {
        NSMeapLogger.e("---资源地址-----" + url);
        File file = null;
        // A map entry counts only when it is non-null and its file still exists; otherwise the
        // database record is consulted.
        if (!mFileMap.containsKey(url) || mFileMap.get(url) == null || !mFileMap.get(url).exists()) {

            // hasLocalFile and findLocalFile each call getCacheFile, so a database hit refreshes
            // the row's time twice.
            if (hasLocalFile(url)) {
                file = findLocalFile(url);
            } else {
                NSMeapLogger.e("---资源地址-----" + url);
                // On a miss the download is only queued, so this call returns null; once remove
                // has stored the file, a later lookup finds it.
                executors.submit(url);
            }
        } else {
            NSMeapLogger.e("- 内存级别缓存中存在-----" + url);
            file = mFileMap.get(url);
        }

        return file;
    }

    public boolean isCacheViald(String url) {
        return cacheType.contains(FileTypeUtils.FileTypeUtil.getSuffixFromUrl(url));
    }

    /**
     * Called with the url and the downloaded file's path. The copy goes into a folder named after
     * the url's host, or "defaut" when the url does not parse.
     */
    public void remove(String url, String source) {
        File file;
        String path2 = "defaut";
        try {
            URL newURL = new URL(url);
            path2 = newURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        file = new File(this.path + File.separator + path2, NSMeapFileUtil.getFileName(source));
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        File localFile = new File(source);
        NSMeapFileUtil.copyFile(localFile, file);

        //save to db
        CacheFile fileCache = new CacheFile();
        fileCache.setFileName(file.getAbsolutePath());
        fileCache.setUrl(url);
        fileCache.setTime(System.currentTimeMillis());
        // The record keeps the copy's absolute path, which hasLocalFile and findLocalFile later
        // open.
        db.insertOrUpdate(fileCache);
        file.setLastModified(System.currentTimeMillis());

        // With the file in the map, the next findLocalCacheFile returns it without reading the
        // database.
        this.mFileMap.put(url, file);
        // deleteOnExit only schedules the downloaded original for removal when the VM exits, so it
        // stays on disk until then.
        localFile.deleteOnExit();

    }


    private boolean hasLocalFile(String url) {
        CacheFile fileCache = db.getCacheFile(url);
        if (fileCache != null) {
            File file = new File(fileCache.getFileName());
            NSMeapLogger.e("- 文件缓存缓存中存在-----" + file.getPath());
            if (file != null && file.exists()) {
                NSMeapLogger.e("- 文件缓存缓存中存在-----" + url);
                return true;
            }
        }
        return false;
    }


    /**
     * 判断文件是否存在于本地
     *
     * @param url
     * @return 本地文件，不存在时返回null
     */
    private File findLocalFile(String url) {
        CacheFile fileCache = db.getCacheFile(url);
        if (fileCache != null) {
            File file = new File(fileCache.getFileName());
            NSMeapLogger.e("- 文件缓存缓存中存在-----" + file.getPath());
            if (file != null && file.exists()) {
                NSMeapLogger.e("- 文件缓存缓存中存在-----" + url);
                // Setting the modified time to now keeps the file from counting as old in
                // clearCachFile.
                file.setLastModified(System.currentTimeMillis());
                return file;
            }
        }
        return null;

    }


    /**
     * 管理所有缓存文件
     */
    AsyncTask mAsyncTask;

    /**
     * Runs the cleanup on an AsyncTask background thread. It measures free external storage, runs
     * the age-based sweep when that space is 1024 MB or less, and then calls db.delete.
     */
    private void managerCacheFile() {
        mAsyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String sDcString = Environment.getExternalStorageState();
                long nSDFreeSize = 0;
                if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
                    File pathFile = Environment.getExternalStorageDirectory();
                    StatFs statfs = new StatFs(pathFile.getPath());
                    // Block的总数量和每个block的SIZE
                    long nTotalBlocks = statfs.getBlockCount();
                    long nBlocSize = statfs.getBlockSize();
                    // 可使用的Block的数量
                    long nAvailaBlock = statfs.getAvailableBlocks();
                    // 剩下的所有Block的数量(包括预留的一般程序无法使用的块)
                    long nFreeBlocks = statfs.getFreeBlocks();
                    // Block count times block size, divided by 1024 twice, gives megabytes; for
                    // example, 262,144 free blocks of 4096 bytes is 1024 MB.
                    long nTotalSizeMb = nTotalBlocks * nBlocSize / 1024 / 1024;
                    nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;
                }
                // When external storage is not mounted, nSDFreeSize stays 0, so this branch runs
                // as well.
                if (nSDFreeSize <= 1024) {

                    File pathFile = new File(path);
                    try {
                        if ((NSMeapFileInfoUtils.getFileSize(pathFile) / 1024 / 1204) / nSDFreeSize > 0.1) {


                            List<CacheFile> cacheFiles = db.getLastModifyTime(longDay);
                            for (CacheFile cacheFile : cacheFiles) {
                                File file = new File(pathFile.getPath());
                                file.deleteOnExit();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clearCachFile(pathFile, longDay);

                }
                db.delete();
                return null;
            }
        }.execute();


    }

    /**
     * Walks the folder tree depth-first and counts the files whose modified time is more than
     * longDay days old. Each one is marked with deleteOnExit, so the removal happens at VM exit,
     * not during this call. Example: longDay 7 sets the cutoff at now minus 604,800,000 ms, and
     * the 24L keeps the product in long arithmetic.
     */
    public int clearCachFile(File pathFile, int longDay) {
        int deleteFilesize = 0;
        // A null path or a non-directory yields 0.
        if (pathFile == null || !pathFile.isDirectory()) {
            return deleteFilesize;
        } else {
            try {
                for (File file : pathFile.listFiles()) {
                    if (file.isDirectory()) {
                        deleteFilesize += clearCachFile(file, longDay);
                    } else if (file.lastModified() < System.currentTimeMillis() - longDay * 24L * 60 * 60 * 1000) {
                        file.deleteOnExit();
                        deleteFilesize++;
                    }
                }
            } catch (Exception e) {
                // An exception stops the scan of the current folder, but files already counted
                // stay in the total.
                e.printStackTrace();
            }
        }
        return deleteFilesize;
    }

}
