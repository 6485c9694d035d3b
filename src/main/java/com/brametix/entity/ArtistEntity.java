/*
 * Bean for one Artist row; its setter names match DBColumn.ARTIST, so DBHelper.toBean fills all
 * three fields by reflection.
 */
package com.brametix.entity;

/** A music artist; table Artist (entId, entName, entImage). */
public class ArtistEntity extends AMEntity {
	private long entId;
	private String entName;
	private byte[] entImage;

	public long getEntId() {
		return entId;
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public byte[] getEntImage() {
		return entImage;
	}

	public void setEntImage(byte[] entImage) {
		this.entImage = entImage;
	}
}
