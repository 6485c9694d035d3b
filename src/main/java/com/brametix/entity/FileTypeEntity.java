package com.brametix.entity;

import java.io.File;

/** A file or directory on disk; name, extension and size derive from the path. */
public class FileTypeEntity extends AMEntity {
	private String filePath;
	private long fileSize = -1;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isDirectory() {
		return new File(filePath).isDirectory();
	}

	/** The stored size, or the size on disk when none was set. */
	public long getFileSize() {
		if (fileSize < 0) fileSize = new File(filePath).length();
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** Name with extension, e.g. "abc.mp4". */
	public String getFileFullName() {
		return new File(filePath).getName();
	}

	/** Name without extension, e.g. "abc". */
	public String getFileName() {
		String name = getFileFullName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Extension without the dot, or "" when there is none. */
	public String getFileExt() {
		String name = getFileFullName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}
}
