package com.obvivex.fileexplorer.model;

import java.io.File;
import java.util.Date;

/** One file or folder of the listed folder, as the explorer's list shows it. */
public class FileListEntry {
	private final File file;
	private final String name;
	private final long size;
	private final Date lastModified;

	public FileListEntry(File file) {
		this.file = file;
		this.name = file.getName();
		this.size = file.isDirectory() ? 0 : file.length();
		this.lastModified = new Date(file.lastModified());
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
