package com.brametix.entity;

import com.brametix.model.type.MediaType;

/** A folder of a given media type; parent is null for a registered top folder. */
public abstract class MyFolder extends AMEntity {
	private String path;
	private String type;
	private int sortNo;
	private MyFolder parent;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** A MediaType name. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MediaType getMediaType() {
		return type == null ? null : MediaType.valueOf(type);
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public MyFolder getParent() {
		return parent;
	}

	public void setParent(MyFolder parent) {
		this.parent = parent;
	}
}
