package com.brametix.entity;

/** A category, or a user's own "my tag"; only my tags may be deleted. */
public class CategoryEntity extends AMEntity {
	private String cateName;
	private boolean myTagType;

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public boolean isMyTagType() {
		return myTagType;
	}

	public void setMyTagType(boolean myTagType) {
		this.myTagType = myTagType;
	}
}
