/*
 * Extracts every entry of a zip file under a destination folder, creating the folders it needs and
 * streaming each entry through one shared buffer.
 */
package com.alritro.meap.core.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip 解压工具
 */
public class NSMeapAntZip {

	/**
	 * 将zip文件解压到目标文件夹，保留包内的目录结构，已存在的同名文件被覆盖
	 */
	public void unZip(File zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.exists()) {
			dest.mkdirs();
		}
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				// Both paths are made canonical, so an entry such as "../x" that resolves outside
				// dest fails the check before anything is written; entries already extracted stay
				// on disk.
				String destPath = dest.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry is outside the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are created as well, because a file entry can come before its directory
				// entry or have no directory entry at all.
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each entry's streams are closed before the next entry is opened, even when a
					// write fails.
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
