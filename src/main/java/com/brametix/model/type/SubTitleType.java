package com.brametix.model.type;

/** Children of the SubTitle tree root. All selects every file. */
public enum SubTitleType {
	All("전체"),
	Exist("자막 있음"),
	NotExist("자막 없음");

	private final String label;

	SubTitleType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
