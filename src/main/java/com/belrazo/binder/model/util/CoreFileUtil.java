/*
 * Copies files and content-URI streams into local files, maps a file's extension or first page
 * type to a drawable icon, and strips an extension from a file name. The copy helpers log IO
 * failures and do not throw, and the two that return a destination File return it whether or not
 * the copy succeeded. The icon lookup depends only on its arguments and picks a large or small
 * variant from the flag.
 */
package com.belrazo.binder.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File helper class.
 */

public class CoreFileUtil {

    private static final String logTag = CoreFileUtil.class.getSimpleName();

    private CoreFileUtil() {

    }

    /**
     * The copy keeps the source file name, so copying /a/b.txt into /d gives /d/b.txt and
     * overwrites any file already there. On an IOException the error is only logged and dstFile is
     * still returned, so whether the file exists is the only sign of success.
     */
    public static File copyFileToDirectory(String filePath, String directory) {
        File file = new File(filePath);
        File dstFile = new File(directory, file.getName());
        try {
            FileUtils.copyFile(file, dstFile);
        } catch (IOException e) {
            Log.e(logTag, "copyFileToDirectory: ", e);
        }
        return dstFile;
    }

    /**
     * 将选择的媒体文件 uri 转换成实际的文件
     */
    public static File copyFileToDirectory(Context context, Uri selectedVideoUri, String directory) {

        ContentResolver cR = context.getContentResolver();

        // The name is a random UUID plus .mp4 whatever the content type behind the URI, so each
        // call writes a new file instead of overwriting an earlier one.
        File dstFile = new File(directory, UUID.randomUUID().toString() + ".mp4");
        try {
            // A FileNotFoundException from openInputStream or any IOException during the copy is
            // only logged; the returned File may not exist.
            FileUtils.copyInputStreamToFile(cR.openInputStream(selectedVideoUri), dstFile);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "copyFileToDirectory: ", e);
        } catch (IOException e) {
            Log.e(logTag, "copyFileToDirectory: ", e);
        }
        return dstFile;
    }

    /**
     * The same stream copy, into a file the caller picks; errors are logged and not reported, so
     * the caller must check dstFile afterwards.
     */
    public static void copyFile(Context context, Uri uri, File dstFile) {
        ContentResolver cR = context.getContentResolver();
        try {
            FileUtils.copyInputStreamToFile(cR.openInputStream(uri), dstFile);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "copyFileToDirectory: ", e);
        } catch (IOException e) {
            Log.e(logTag, "copyFileToDirectory: ", e);
        }
    }

    /**
     * Get file type icon
     */
    @DrawableRes
    public static int getFileTypeIcon(BinderFile binderFile, boolean large) {
        // A null file gets the default icon in the requested size.
        if (binderFile == null) {
            return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }

        int drawableResId;

        // Extensions are compared case-insensitively, so PDF and pdf both map to the pdf icon.
        // Several formats share one icon; for example, flac uses the mp3 icon and mkv the mp4
        // icon.
        String fileExt = binderFile.getExtension();
        if ("docx".equalsIgnoreCase(fileExt) || "doc".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_doc_large : R.drawable.file_type_doc;

        } else if ("jpg".equalsIgnoreCase(fileExt) || "jpeg".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_jpg_large : R.drawable.file_type_jpg;

        } else if ("key".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_keynote_large : R.drawable.file_type_keynote;

        } else if ("wav".equalsIgnoreCase(fileExt) || "mp3".equalsIgnoreCase(fileExt) ||
                "wma".equalsIgnoreCase(fileExt) || "ra".equalsIgnoreCase(fileExt) ||
                "midi".equalsIgnoreCase(fileExt) || "ogg".equalsIgnoreCase(fileExt) ||
                "ape".equalsIgnoreCase(fileExt) || "flac".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;

        } else if ("mpg".equalsIgnoreCase(fileExt) || "mpeg".equalsIgnoreCase(fileExt) ||
                "avi".equalsIgnoreCase(fileExt) || "mov".equalsIgnoreCase(fileExt) ||
                "asf".equalsIgnoreCase(fileExt) || "wmv".equalsIgnoreCase(fileExt) ||
                "navi".equalsIgnoreCase(fileExt) || "3gp".equalsIgnoreCase(fileExt) ||
                "ram".equalsIgnoreCase(fileExt) || "mkv".equalsIgnoreCase(fileExt) ||
                "flv".equalsIgnoreCase(fileExt) || "f4v".equalsIgnoreCase(fileExt) ||
                "rmvb".equalsIgnoreCase(fileExt) || "mp4".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;

        } else if ("numbers".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_numbers_large : R.drawable.file_type_numbers;

        } else if ("pages".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_pages_large : R.drawable.file_type_pages;

        } else if ("pdf".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;

        } else if ("png".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_png_large : R.drawable.file_type_png;

        } else if ("pptx".equalsIgnoreCase(fileExt) || "ppt".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;

        } else if ("xlsx".equalsIgnoreCase(fileExt) || "xls".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;

        } else if ("rar".equalsIgnoreCase(fileExt) || "zip".equalsIgnoreCase(fileExt) ||
                "7z".equalsIgnoreCase(fileExt) || "gz".equalsIgnoreCase(fileExt)) {

            drawableResId = large ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;

        } else if (StringUtils.isEmpty(fileExt)) {
            // Only a null or empty extension reaches the page check; a missing first page gives
            // -1, which falls to the default icon.
            BinderPage binderPage = binderFile.getFirstPage();
            int pageType = binderPage == null ? -1 : binderPage.getType();
            // Without an extension the icon follows the type of the first page
            switch (pageType) {
                case 0:
                    // The whiteboard icon has a single size and is used whether or not large is
                    // set.
                    drawableResId =  R.drawable.file_type_whiteboard;
                    break;

                case 10:
                    drawableResId = large ? R.drawable.file_type_jpg_large : R.drawable.file_type_jpg;
                    break;

                case 50:
                    drawableResId = large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
                    break;

                case 40:
                    drawableResId = large ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
                    break;

                case 30:
                // Page types 30 and 70 share the video icon.
                case 70:
                    drawableResId = large ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                    break;

                case 20:
                    drawableResId = large ? R.drawable.file_type_note_large : R.drawable.file_type_note;
                    break;

                default:
                    drawableResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
                    break;
            }
        } else {
            // Any non-empty extension not listed above, such as txt, gets the default icon.
            drawableResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }

        return drawableResId;

    }

    /**
     * 获取不带扩展名的文件名
     */
    public static String getFileNameNoExtend(String filename) {
        // Cuts at the last dot: a.tar.gz gives a.tar, readme gives readme and .bashrc gives an
        // empty string; null and empty input are returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
