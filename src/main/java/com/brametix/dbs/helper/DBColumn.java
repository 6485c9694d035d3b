package com.brametix.dbs.helper;

/** Column lists shared by the SQL of several classes. */
public class DBColumn {

	/** Actor and Artist rows; read by {@link DBHelper#parsingArtist}. */
	public static final String ARTIST = "entId, entName, entImage";

	/** MovieFile without the image blobs, with their byte sizes instead. */
	public static final String MOVIE_FILE_NO_IMAGE = "filePath, folderPath, dirPath, fileName, fileExt, partNo, fileSize, fileDate,"
			+ " myRate, netRate, coverUrl, title, maker, makerUrl, releasedDate, entName, category, flag, codec, refUrl,"
			+ " region, mediaType, mediaGroup, \"desc\", director, label, myTag, videoLength, videoLengthFile, fileHash, volumeSN,"
			+ " length(cover) as coverSize, length(thumb) as thumbSize";
}
