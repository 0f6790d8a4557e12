/*
 * Deletes a file or directory by first renaming it to its absolute path with the current
 * millisecond time appended, then removing the renamed tree depth-first; if the rename fails it
 * deletes in place.
 */
package com.alritro.nest.market.utils;

import java.io.File;

/**
 * 安全删除文件或目录：先改名再删除，避免删除后立即重建同名文件时出错
 */
public class FileSafeDelete {

    /**
     * 删除文件；目录连同其内容一起删除。file 为空或不存在时不做任何事
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // The time is appended with no separator, so the new name is a sibling of the original in
        // the same directory.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (!file.renameTo(to)) {
            to = file;
        }
        // Returns only whether the top entry was removed; failures on children are ignored, and a
        // directory left non-empty then reports false.
        return deleteRecursive(to);
    }

    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }
}
