/*
 * Copies a directory tree recursively: copyDir creates the target, walks the source's direct
 * children, recurses into subdirectories and streams each file through copyFile with an 8 KB
 * buffer.
 */
package com.alritro.nest.market.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件目录复制（解压后的轻应用从临时目录复制到应用目录）
 */
public class FileOperator {

    /**
     * 把 sourceDir 下的全部内容复制到 targetDir，已有同名文件被覆盖
     */
    public static void copyDir(String sourceDir, String targetDir) throws IOException {
        File source = new File(sourceDir);
        File target = new File(targetDir);
        // If the directory cannot be created, the failure surfaces later as an IOException when a
        // file is opened for writing.
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] files = source.listFiles();
        // listFiles returns null when the source is missing or not a directory, so the call then
        // leaves only the created target and returns quietly.
        if (files == null) {
            return;
        }
        // Copying stops at the first IOException, leaving the files already copied in place.
        for (File file : files) {
            File dest = new File(target, file.getName());
            if (file.isDirectory()) {
                copyDir(file.getAbsolutePath(), dest.getAbsolutePath());
            } else {
                copyFile(file, dest);
            }
        }
    }

    /**
     * 复制单个文件
     */
    public static void copyFile(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Closing in finally releases the handles even when a read or write throws, and that
            // exception still reaches the caller.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
