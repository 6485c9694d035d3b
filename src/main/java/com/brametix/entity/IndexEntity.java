package com.brametix.entity;

/** A search-index hit pointing at a file. */
public class IndexEntity extends AMEntity {
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
