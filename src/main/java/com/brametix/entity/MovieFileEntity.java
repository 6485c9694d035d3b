/*
 * Bean for one MovieFile row. To the path and media type inherited from MediaFileEntity it adds
 * the movie metadata MovieFileDB copies in, plus file-only columns such as folderPath, codec,
 * volumeSN, thumb and the blob sizes. DBHelper.toBean and MovieFileDB's mapper fill it by property
 * name. The derived getters read the file name or the raw strings on each call, and isExist checks
 * the disk each time.
 */
package com.brametix.entity;

import java.io.File;
import java.util.List;

import com.brametix.model.sort.type.SortType;

/**
 * A movie file (table MovieFile) with the metadata copied from its movie. folderPath is the managed
 * root folder the file was found under; a virtual entry has no physical file.
 */
public class MovieFileEntity extends MediaFileEntity {
	private String partNo;
	private String title;
	private String entName;
	private String category;
	private String maker;
	private String makerUrl;
	private String label;
	private String myTag;
	private String desc;
	private String director;
	private String mediaGroup;
	private String region;
	private String releasedDate;
	/**
	 * These are primitives, so toBean leaves them 0 when the column is NULL, and
	 * updateMovieInfoByMovieFile writes them back every time.
	 */
	private int myRate;
	private double netRate;
	private String videoLength;
	private String coverUrl;
	/**
	 * Null on rows loaded through the optimize listing; since the update keeps stored values for
	 * null fields, saving such a row does not erase the stored blobs.
	 */
	private byte[] cover;
	private String folderPath;
	private long fileDate;
	private String codec;
	private String volumeSN;
	private byte[] thumb;
	/**
	 * Filled only from the length() aliases of the optimize listing; they stay 0 when the blob is
	 * NULL or the row was loaded with select *.
	 */
	private int coverSize;
	private int thumbSize;
	private boolean virtual;

	/**
	 * Parsed on each call through AMEntity.toList, in the same way as MovieEntity's list getters.
	 */
	public List<String> getEntNameList() {
		return toList(entName);
	}

	public List<String> getCategoryList() {
		return toList(category);
	}

	public boolean isExist() {
		return new File(getFilePath()).exists();
	}

	/** Gallery caption: the file name, led by the size when the gallery is sorted by size. */
	public String getDisplayName(SortType sortType) {
		if (sortType == SortType.FileSize) {
			// Integer division rounds down: 1,572,864 bytes gives "[1MB] name", and anything under
			// 1 MB shows "[0MB]". getFileSize uses the stored size, or the disk length when none
			// was set.
			return "[" + (getFileSize() / (1024 * 1024)) + "MB] " + getFileName();
		}
		return getFileName();
	}

	/** The part label after the part number in the file name, e.g. "CD1" for "ABC-123-CD1.mp4". */
	public String getPartGubun() {
		String name = getFileName();
		// The prefix test ignores case. With no part number, or a name that does not start with
		// it, the whole file name is returned.
		if (partNo == null || !name.toUpperCase().startsWith(partNo.toUpperCase())) return name;
		// Removes the part number and then any leading non-alphanumeric characters: "ABC-123-CD1"
		// gives "-CD1" and then "CD1". A name equal to the part number gives "".
		return name.substring(partNo.length()).replaceFirst("^[^\\p{Alnum}]+", "");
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

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public long getFileDate() {
		return fileDate;
	}

	public void setFileDate(long fileDate) {
		this.fileDate = fileDate;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getVolumeSN() {
		return volumeSN;
	}

	public void setVolumeSN(String volumeSN) {
		this.volumeSN = volumeSN;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	public int getCoverSize() {
		return coverSize;
	}

	public void setCoverSize(int coverSize) {
		this.coverSize = coverSize;
	}

	public int getThumbSize() {
		return thumbSize;
	}

	public void setThumbSize(int thumbSize) {
		this.thumbSize = thumbSize;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
}
