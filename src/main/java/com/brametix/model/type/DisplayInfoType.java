package com.brametix.model.type;

/** Information shown on gallery thumbnails. */
public enum DisplayInfoType {
	FileName, PartNo, Title, None
}
