/*
 * Classifies files by extension. getExtension takes the text after the last dot, and getMimeType
 * looks that up, lowercased, in the platform's MimeTypeMap. The two set checks take a full name or
 * a bare extension through extensionOf and compare in lowercase.
 */
package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types by name: the extension, the MIME type, and whether the chat server turns a file of the
 * type into pages.
 */
public class MimeUtil {

    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    /**
     * Every type in IMAGES is here too, so any image file also passes
     * isSupportFiletypeInBelrazoPageResource.
     */
    private static final Set<String> PAGE_TYPES = new HashSet<>(Arrays.asList("pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "txt", "rtf", "jpg", "jpeg", "png", "gif", "bmp", "webp", "html", "htm"));

    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // "archive.tar.gz" gives "gz"; a name ending in a dot, or one with no dot, gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String getMimeType(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName).toLowerCase(Locale.ENGLISH));
        // An unknown or missing extension maps to the generic binary type.
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * @param nameOrExtension a file name, or an extension alone
     */
    public static boolean isImageFile(String nameOrExtension) {
        return IMAGES.contains(extensionOf(nameOrExtension));
    }

    public static boolean isSupportFiletypeInBelrazoPageResource(String nameOrExtension) {
        return PAGE_TYPES.contains(extensionOf(nameOrExtension));
    }

    private static String extensionOf(String nameOrExtension) {
        if (nameOrExtension == null) {
            return "";
        }
        // A string with no dot counts as the extension itself: "PNG", "photo.PNG" and ".png" all
        // give "png".
        String ext = nameOrExtension.indexOf('.') >= 0 ? getExtension(nameOrExtension) : nameOrExtension;
        return ext.toLowerCase(Locale.ENGLISH);
    }
}
