/*
 * Holds one Actor row: id, name, image URL and image bytes, all set through plain setters. The
 * no-argument constructor leaves every field at its default, and the String constructor sets only
 * the name.
 */
package com.brametix.entity;

/** An actor ("ent" = entertainer); table Actor, in both AMDB and MediaDB. */
public class ActorEntity extends AMEntity {
	private long entId;
	private String entName;
	private String entImageUrl;
	/**
	 * The array is stored and returned as given, without a copy.
	 */
	private byte[] entImage;

	public ActorEntity() {
	}

	public ActorEntity(String entName) {
		this.entName = entName;
	}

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

	public String getEntImageUrl() {
		return entImageUrl;
	}

	public void setEntImageUrl(String entImageUrl) {
		this.entImageUrl = entImageUrl;
	}

	public byte[] getEntImage() {
		return entImage;
	}

	public void setEntImage(byte[] entImage) {
		this.entImage = entImage;
	}
}
