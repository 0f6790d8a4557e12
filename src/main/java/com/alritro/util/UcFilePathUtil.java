/*
 * Builds and creates the app's directory tree. At the top is a storage root chosen at class load,
 * then a folder named after the package, then a company folder named by setCompanyPath, and fixed
 * subfolders under the company folder. The company path is kept in a static field and also saved
 * to shared preferences under FilePath/companyPath, so getCompanyPath can recover it when the
 * field is unset. The uncached getters return null when the context is null or no company path is
 * known; otherwise they create any missing directories with mkdirs and return the absolute path.
 * The database, file, wav and image getters store their result in static fields after the first
 * successful call.
 */
package com.alritro.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * UC,FT模块下的文件路径管理类,
 * 只需要调用getDefault****Path方法即可
 */
public class UcFilePathUtil {
    //sdcard路径
    public static String SDCARD_PATH = null;
    //默认程序目录
    public static String DEFAULT_APP_DIRECTORY = null;
    //默认公司目录
    public static String DEFAULT_COMPANY_DIRECTORY = null;
    //默认服务器目录
    public static String DEFAULT_SERVER_DIRECTORY = null;
    //默认文件目录
    public static String DEFAULT_FILE_DIRECTORY = null;
    //默认数据库缓存目录
    public static String DEFAULT_DATABASE_DIRECTORY = null;
    //默认wav目录
    public static String DEFAULT_WAV_DIRECTORY = null;
    //默认图片目录
    public static String DEFAULT_IMAGE_DIRECTORY = null;
    //临时文件
    public static List<String> temporaryFilePathList = new ArrayList<String>();
    //默认存储路径
    public static String DEFAULT_STORAGE_DIRECTORY;
    //内部存储路径
    public static String MEMORY_STORAGE_DIRECTORY;

    static {
        // 外部存储已挂载时使用SD卡，否则使用内部存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            DEFAULT_STORAGE_DIRECTORY = SDCARD_PATH;
        } else {
            // Without mounted external storage the root falls back to the system data directory,
            // and getAppPath later replaces it with the app's own files directory.
            MEMORY_STORAGE_DIRECTORY = Environment.getDataDirectory().getAbsolutePath();
            DEFAULT_STORAGE_DIRECTORY = MEMORY_STORAGE_DIRECTORY;
        }
    }

    /**
     * Returns the chosen storage root, which is internal storage when no card was mounted at class
     * load.
     */
    public static String getSdcardPath() {
        return DEFAULT_STORAGE_DIRECTORY;
    }

    /**
     * 获取程序目录
     *
     * @param context
     * @return String
     */
    public static String getAppPath(Context context) {
        if ((null == context) || (null == DEFAULT_STORAGE_DIRECTORY)) {
            return null;
        }
        // SDCARD_PATH stays null exactly when external storage was not mounted at class load, so
        // the root is switched to context.getFilesDir() on every call.
        if (null == SDCARD_PATH) {
            MEMORY_STORAGE_DIRECTORY = context.getFilesDir().getAbsolutePath();
            DEFAULT_STORAGE_DIRECTORY = MEMORY_STORAGE_DIRECTORY;
        }
        // Example: with the root /storage/emulated/0 and package com.x, the app directory is
        // /storage/emulated/0/com.x.
        File appPathFile = new File(DEFAULT_STORAGE_DIRECTORY + File.separator
                + context.getPackageName());
        if (!appPathFile.exists()) {
            appPathFile.mkdirs();
        }
        DEFAULT_APP_DIRECTORY = appPathFile.getAbsolutePath();
        return DEFAULT_APP_DIRECTORY;
    }

    /**
     * 设置公司目录
     *
     * @param context
     * @param query
     */
    public static void setCompanyPath(Context context, String query) {
        if ((null == context) || (null == query)) {
            return;
        }
        // The company folder sits directly under the app directory, so query is used as a folder
        // name, and any separators in it create nested folders.
        File companyPathfile = new File(getAppPath(context) + File.separator + query);
        if (!companyPathfile.exists()) {
            companyPathfile.mkdirs();
        }
        // This value is what every company-based getter builds on from now on, in this process
        // and, through the preference, in later ones.
        DEFAULT_COMPANY_DIRECTORY = companyPathfile.getAbsolutePath();
        //将其存入SP,供未调用setCompanyPath时读取
        SharedUtil.putString(context, "FilePath", "companyPath", DEFAULT_COMPANY_DIRECTORY);
    }

    /**
     * 获取公司目录
     *
     * @param context
     * @return String
     */
    public static String getCompanyPath(Context context) {
        // An empty string counts as unset, so the saved preference is consulted.
        if (!TextUtils.isEmpty(DEFAULT_COMPANY_DIRECTORY)) {
            return DEFAULT_COMPANY_DIRECTORY;
        }
        //如果未调用setCompanyPath,则可能为null,此时需要取SP中的数据
        else if (null != SharedUtil.getString(context, "FilePath", "companyPath")) {
            // Caching the saved value in the static field lets later calls skip the preference
            // lookup.
            DEFAULT_COMPANY_DIRECTORY = SharedUtil
                    .getString(context, "FilePath", "companyPath");
            return DEFAULT_COMPANY_DIRECTORY;
        } else {
            return null;
        }
    }

    /**
     * 获取str目录
     *
     * @param context
     * @return String
     */
    public static String getDefaultStrPath(Context context) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // Missing str directory is created on each call, so the result always names an existing
        // folder unless mkdirs fails.
        File strPathFile = new File(getCompanyPath(context) + "/str");
        if (!strPathFile.exists()) {
            strPathFile.mkdirs();
        }
        return strPathFile.getAbsolutePath();
    }

    /**
     * 获取用户目录
     *
     * @param context
     * @return String
     */
    public static String getDefaultPath(Context context, String userName) {
        // Only the part of userName before the first '/' names the folder, so u@c/phone gives the
        // company folder plus u@c.
        String user = UserUtil.getNId(userName);
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        File userPathFile = new File(getCompanyPath(context) + File.separator
                + user + File.separator);
        if (!userPathFile.exists()) {
            userPathFile.mkdirs();
        }
        return userPathFile.getAbsolutePath();
    }

    /**
     * 获取服务用户默认图片目录
     *
     * @param context
     * @return String
     */
    public static String getUserDefaultImagePath(Context context, String queryInfo, String fromName) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // Both names first lose their '@' domain, and fromName is then cut at its first '/'.
        // Example: queryInfo q@c and fromName u/d@c give company/u/q/image.
        queryInfo = UserUtil.getUserName(queryInfo);
        fromName = UserUtil.getUserName(fromName);
        File userPathFile = new File(getCompanyPath(context) + File.separator + UserUtil.getNId(fromName)
                + File.separator + queryInfo + File.separator + "image" + File.separator);
        if (!userPathFile.exists()) {
            userPathFile.mkdirs();
        }
        return userPathFile.getAbsolutePath();
    }

    /**
     * 获取服务用户默认语音文件目录
     *
     * @param context
     * @return String
     */
    public static String getUserDefaultWavPath(Context context, String queryInfo, String fromName) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // Same layout rules as the image path, ending in a wav folder instead.
        queryInfo = UserUtil.getUserName(queryInfo);
        fromName = UserUtil.getUserName(fromName);
        File userPath = new File(getCompanyPath(context) + File.separator + UserUtil.getNId(fromName)
                + File.separator + queryInfo + File.separator + "wav" + File.separator);
        if (!userPath.exists()) {
            userPath.mkdirs();
        }
        return userPath.getAbsolutePath();
    }

    /**
     * 获取用户头像目录
     *
     * @param context
     * @return String
     */
    public static String getDefaultIconImagePath(Context context, String queryInfo, String fromName) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        queryInfo = UserUtil.getUserName(queryInfo);
        fromName = UserUtil.getUserName(fromName);
        // Unlike the image and wav paths, fromName is not cut at '/' here, so u/d@c gives
        // company/u/d/q/icon.
        File iconFile = new File(getCompanyPath(context) + File.separator + fromName + File.separator + queryInfo + File.separator + "icon");
        if (!iconFile.exists()) {
            iconFile.mkdirs();
        }
        return iconFile.getAbsolutePath();
    }

    /**
     * 获取默认下载路径
     *
     * @param context
     * @return String
     */
    public static String getDefaultDownLoadPath(Context context) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // Recomputed on every call, so it follows any change of the company path.
        File userPathFile = new File(getCompanyPath(context) + "/download");
        if (!userPathFile.exists()) {
            userPathFile.mkdirs();
        }
        return userPathFile.getAbsolutePath();
    }

    /**
     * 获取默认解压路径
     *
     * @param context
     * @return String 解压缩路径
     */
    public static String getDefaultUnzipPath(Context context) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        File unZipFile = new File(getCompanyPath(context) + "/unZip");
        if (!unZipFile.exists()) {
            unZipFile.mkdirs();
        }
        return unZipFile.getAbsolutePath();
    }

    /**
     * 设置数据库缓存路径
     *
     * @param context
     */
    public static void setDataBasePath(Context context) {
        // Always recomputes and overwrites the stored database path, so calling it after
        // setCompanyPath points getDefaultDataBasePath at the new company.
        if ((null == context) || (null == getCompanyPath(context))) {
            return;
        }
        File databaseFile = new File(getCompanyPath(context) + "/database");
        if (!databaseFile.exists()) {
            databaseFile.mkdirs();
        }
        DEFAULT_DATABASE_DIRECTORY = databaseFile.getAbsolutePath();
    }

    /**
     * 获取数据库缓存路径
     *
     * @param context
     * @return String
     */
    public static String getDefaultDataBasePath(Context context) {
        // Computed only while the stored value is empty. Once set, the same path is returned even
        // if the company path changes or the context is null.
        if (TextUtils.isEmpty(DEFAULT_DATABASE_DIRECTORY)) {
            if ((null != context) && (null != getCompanyPath(context))) {
                File databaseFile = new File(getCompanyPath(context) + "/database");
                if (!databaseFile.exists()) {
                    databaseFile.mkdirs();
                }
                DEFAULT_DATABASE_DIRECTORY = databaseFile.getAbsolutePath();
            }
        }
        return DEFAULT_DATABASE_DIRECTORY;
    }

    /**
     * 获取文件存储路径
     *
     * @param context
     * @return String
     */
    public static String getDefaultFilePath(Context context) {
        // Stored the same way as the database path; nothing in this class clears it when the
        // company changes.
        if (TextUtils.isEmpty(DEFAULT_FILE_DIRECTORY)) {
            if ((null != context) && (null != getCompanyPath(context))) {
                File fileFile = new File(getCompanyPath(context) + "/file");
                if (!fileFile.exists()) {
                    fileFile.mkdirs();
                }
                DEFAULT_FILE_DIRECTORY = fileFile.getAbsolutePath();
            }
        }
        return DEFAULT_FILE_DIRECTORY;
    }

    /**
     * 获取wav存储路径
     *
     * @param context
     * @return String
     */
    public static String getDefaultWavPath(Context context) {
        // Same one-time computation as the file path, under a wav folder.
        if (TextUtils.isEmpty(DEFAULT_WAV_DIRECTORY)) {
            if ((null != context) && (null != getCompanyPath(context))) {
                File fileFile = new File(getCompanyPath(context) + "/wav");
                if (!fileFile.exists()) {
                    fileFile.mkdirs();
                }
                DEFAULT_WAV_DIRECTORY = fileFile.getAbsolutePath();
            }
        }
        return DEFAULT_WAV_DIRECTORY;
    }

    /**
     * 获取图片存储路径
     *
     * @param context
     * @return String
     */
    public static String getDefaultImagePath(Context context) {
        // Same one-time computation as the file path, under an image folder.
        if (TextUtils.isEmpty(DEFAULT_IMAGE_DIRECTORY)) {
            if ((null != context) && (null != getCompanyPath(context))) {
                File imageFile = new File(getCompanyPath(context) + "/image");
                if (!imageFile.exists()) {
                    imageFile.mkdirs();
                }
                DEFAULT_IMAGE_DIRECTORY = imageFile.getAbsolutePath();
            }
        }
        return DEFAULT_IMAGE_DIRECTORY;
    }

    /**
     * 获取崩溃日志保存目录
     *
     * @param context
     * @return String
     */
    public static String getDefaultCrashPath(Context context) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // Recomputed on every call, like the download and unzip paths.
        File crashFile = new File(getCompanyPath(context) + "/crash");
        if (!crashFile.exists()) {
            crashFile.mkdirs();
        }
        return crashFile.getAbsolutePath();
    }

    /**
     * 获取加密文件目录
     *
     * @param context
     * @return String
     */
    public static String getDefaultEncryptPath(Context context) {
        if ((null == context) || (null == getCompanyPath(context))) {
            return null;
        }
        // File drops the trailing separator, so the returned path ends in /encrypt.
        File file = new File(getCompanyPath(context) + "/encrypt" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
