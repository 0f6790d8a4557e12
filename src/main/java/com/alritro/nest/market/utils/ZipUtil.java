/*
 * Extracts zip files into a directory and builds zips from a file or directory.
 * unZipResourcePackage walks the ZipFile's entries, resolves each under the target, skips any that
 * resolve outside it, creates directories and streams file entries through an 8 KB buffer. zip
 * writes a ZipOutputStream beside the source, and addEntry recurses, writing a "name/" entry for
 * each directory before its children.
 */
package com.alritro.nest.market.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.io.FileInputStream;

/**
 * 轻应用资源包解压
 */
public class ZipUtil {

    /**
     * 把 zipPath 解压到 toPath 目录下；成功返回 true
     */
    public static boolean unZipResourcePackage(String zipPath, String toPath) {
        File target = new File(toPath);
        if (!target.exists()) {
            target.mkdirs();
        }
        ZipFile zipFile = null;
        try {
            // The trailing separator makes the prefix test match only paths inside the directory:
            // with target /a/b, an entry resolving to /a/bc/x does not start with "/a/b/" and is
            // skipped, as is one resolving to /a/b itself.
            String canonicalTarget = target.getCanonicalPath() + File.separator;
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // 不允许解压到目标目录之外
                if (!out.getCanonicalPath().startsWith(canonicalTarget)) {
                    // Such entries are dropped without error, so the method can still return true.
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created for file entries too, because an archive may list
                // a file before, or without, its directory entry.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                // An existing file at that path is replaced.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
            // True means every entry was handled or skipped without an IOException.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, so the ZipFile is closed on success and on failure.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把 srcPath（文件或目录）压缩到同一目录下的 zipName（为空时取“源名.zip”）；keepRootDir 时条目带上源目录名。
     * 失败返回 null
     */
    public static File zip(String srcPath, String zipName, boolean keepRootDir) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return null;
        }
        // A null zipName gives "source name.zip" in the source's parent directory, for example
        // /d/app gives /d/app.zip.
        File zip = new File(src.getParentFile(), zipName == null ? src.getName() + ".zip" : zipName);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
            // For a directory app holding index.html: without keepRootDir the entry is
            // "index.html"; with it the entries are "app/" and "app/index.html". A plain file is
            // always stored under its own name.
            if (src.isDirectory() && !keepRootDir) {
                File[] children = src.listFiles();
                // If the directory cannot be listed, the zip is written with no entries.
                for (int i = 0; children != null && i < children.length; i++) {
                    addEntry(out, children[i], children[i].getName());
                }
            } else {
                addEntry(out, src, src.getName());
            }
            // Closed inside the try so that an error while finishing the archive returns null;
            // nulling it leaves the finally nothing to close.
            out.close();
            out = null;
            return zip;
        } catch (IOException e) {
            // On failure the partly written zip file stays on disk.
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // Writing the directory entry first keeps empty directories in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addEntry(out, children[i], name + "/" + children[i].getName());
            }
            return;
        }
        // Entry names use "/" between parts on every platform, as the zip format expects.
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
