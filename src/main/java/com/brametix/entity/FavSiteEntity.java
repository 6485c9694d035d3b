package com.brametix.entity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import com.brametix.resource.AMImages;

/**
 * A node of the favourite-site tree: a group (empty URL) or a site. persist is set once the entity
 * is stored in or read from the DB. favGroup is the parent group's name.
 */
public class FavSiteEntity extends AMEntity {
	private long favSiteId;
	private long parentFavSiteId;
	private FavSiteEntity parent;
	private final List<FavSiteEntity> subList = new ArrayList<>();
	private String favName;
	private String favUrl;
	private String favType;
	private String favGroup;
	private byte[] favImage;
	private int favRate;
	private int sortNo;
	private boolean persist;

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
	}

	public boolean isSiteGroup() {
		return favUrl == null || favUrl.isEmpty();
	}

	public Image getImage() {
		return isSiteGroup() ? AMImages.Folder.getImage() : AMImages.Fav_Site.getImage();
	}

	/** Children, filled by the DB layer; never null. */
	public List<FavSiteEntity> getSubList() {
		return subList;
	}

	public boolean hasSub() {
		return !subList.isEmpty();
	}

	public FavSiteEntity getParent() {
		return parent;
	}

	/** Links this node under parent (null: top level) and keeps parentFavSiteId in step. */
	public void setParent(FavSiteEntity parent) {
		this.parent = parent;
		this.parentFavSiteId = parent == null ? 0L : parent.getFavSiteId();
	}

	public long getFavSiteId() {
		return favSiteId;
	}

	public void setFavSiteId(long favSiteId) {
		this.favSiteId = favSiteId;
	}

	public long getParentFavSiteId() {
		return parentFavSiteId;
	}

	public void setParentFavSiteId(long parentFavSiteId) {
		this.parentFavSiteId = parentFavSiteId;
	}

	public String getFavName() {
		return favName;
	}

	public void setFavName(String favName) {
		this.favName = favName;
	}

	public String getFavUrl() {
		return favUrl;
	}

	public void setFavUrl(String favUrl) {
		this.favUrl = favUrl;
	}

	/** A MediaType name. */
	public String getFavType() {
		return favType;
	}

	public void setFavType(String favType) {
		this.favType = favType;
	}

	public String getFavGroup() {
		return favGroup;
	}

	public void setFavGroup(String favGroup) {
		this.favGroup = favGroup;
	}

	public byte[] getFavImage() {
		return favImage;
	}

	public void setFavImage(byte[] favImage) {
		this.favImage = favImage;
	}

	public int getFavRate() {
		return favRate;
	}

	public void setFavRate(int favRate) {
		this.favRate = favRate;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
