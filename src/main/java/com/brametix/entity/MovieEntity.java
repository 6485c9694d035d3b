/*
 * Plain bean for one Movie row. MediaDB's mapper binds and fills its properties by name, so
 * renaming a field or accessor changes which SQL column it feeds. entName and category stay raw
 * strings and are parsed again each time a list getter runs.
 */
package com.brametix.entity;

import java.util.List;

/**
 * Movie metadata keyed by part number (the media DB). entName and category hold JSON arrays of
 * names; the *List getters read them.
 */
public class MovieEntity extends AMEntity {
	private String partNo;
	private String title;
	private String entName;
	private String category;
	private String maker;
	private String makerUrl;
	private String label;
	private String myTag;
	/**
	 * Bound to a column that the SQL must quote, because desc is a keyword.
	 */
	private String desc;
	private String director;
	private String mediaGroup;
	private String mediaType;
	private String region;
	private String releasedDate;
	/**
	 * myRate and netRate are primitives, so they are never null. The coalesce updates in MediaDB
	 * and MovieFileDB therefore always write them, 0 included.
	 */
	private int myRate;
	private double netRate;
	private String videoLength;
	private String coverUrl;
	/**
	 * The image bytes are stored and returned by reference, without a copy.
	 */
	private byte[] cover;

	/**
	 * Builds a new list on each call through AMEntity.toList. For example, entName ["A","B"] gives
	 * [A, B] and null gives an empty list. Changing the returned list does not change entName.
	 */
	public List<String> getEntNameList() {
		return toList(entName);
	}

	public List<String> getCategoryList() {
		return toList(category);
	}

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getMakerUrl() {
		return makerUrl;
	}

	public void setMakerUrl(String makerUrl) {
		this.makerUrl = makerUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMyTag() {
		return myTag;
	}

	public void setMyTag(String myTag) {
		this.myTag = myTag;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getMediaGroup() {
		return mediaGroup;
	}

	public void setMediaGroup(String mediaGroup) {
		this.mediaGroup = mediaGroup;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public int getMyRate() {
		return myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	public double getNetRate() {
		return netRate;
	}

	public void setNetRate(double netRate) {
		this.netRate = netRate;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public byte[] getCover() {
		return cover;
	}

	public void setCover(byte[] cover) {
		this.cover = cover;
	}
}
