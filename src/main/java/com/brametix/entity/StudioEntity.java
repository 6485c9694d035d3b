/*
 * Holds a studio name, fixed when the object is built, and a reference URL that is set separately
 * afterwards.
 */
package com.brametix.entity;

/** A maker/studio (ReportDataType.Maker); refUrl may be empty. */
public class StudioEntity extends AMEntity {
	private String studioName;
	private String refUrl;

	public StudioEntity(String studioName) {
		this.studioName = studioName;
	}

	public String getStudioName() {
		return studioName;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}
}
