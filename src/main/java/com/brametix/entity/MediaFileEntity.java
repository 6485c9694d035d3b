package com.brametix.entity;

import java.io.File;

/** A managed media file. A group entry stands for several member files (e.g. the parts of a movie). */
public class MediaFileEntity extends FileTypeEntity {
	private String mediaType;
	private boolean group;
	private String newFilePath;

	/** The directory holding the file. */
	public String getDirPath() {
		return new File(getFilePath()).getParent();
	}

	/** A MediaType name. */
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	/** Target path of a pending move; the DB rename writes it over filePath. */
	public String getNewFilePath() {
		return newFilePath;
	}

	public void setNewFilePath(String newFilePath) {
		this.newFilePath = newFilePath;
	}
}
