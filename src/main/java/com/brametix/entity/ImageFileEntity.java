package com.brametix.entity;

/** An image file; the file itself is its cover. */
public class ImageFileEntity extends MediaFileEntity {

	public String getCoverUrl() {
		return getFilePath();
	}
}
