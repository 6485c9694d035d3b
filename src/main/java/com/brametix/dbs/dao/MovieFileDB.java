/*
 * Queries and updates AMDB's MovieFile rows through a MyBatis annotation mapper, with each public
 * method wrapping one mapper call in DBSession.query or exec. Most reads load whole rows; the
 * optimize listing uses DBColumn.MOVIE_FILE_NO_IMAGE so the image blobs are not read. Two coalesce
 * updates merge non-null values: one targets a single row by filePath, the other copies a movie's
 * metadata into every row with its part number. getMovieFileGroupList chooses between a part
 * number lookup and a directory lookup.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.helper.DBColumn;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** MovieFile table of AMDB: one row per managed file, with the movie info copied into it. */
public class MovieFileDB {

	public interface Mapper {
		/**
		 * Compares against the stored string, so rows whose mediaType is NULL never match here.
		 */
		@Select("select * from MovieFile where mediaType = #{mediaType} order by filePath")
		List<MovieFileEntity> movieFileListByMediaType(String mediaType);

		/**
		 * Listing only these columns keeps the cover and thumb blobs out of memory; length()
		 * supplies their sizes as coverSize and thumbSize.
		 */
		@Select("select " + DBColumn.MOVIE_FILE_NO_IMAGE + " from MovieFile order by filePath")
		List<MovieFileEntity> movieFileListForOptimize();

		@Select("select * from MovieFile where filePath = #{filePath}")
		MovieFileEntity movieFile(String filePath);

		@Select("select * from MovieFile where partNo = #{partNo} order by filePath")
		List<MovieFileEntity> movieFileListByPartNo(String partNo);

		/**
		 * ifnull on both sides lets a null mediaType match rows whose stored type is NULL or
		 * empty. For example, with mediaType null both sides become '' for those rows.
		 */
		@Select("select * from MovieFile where dirPath = #{dirPath} and ifnull(mediaType, '') = ifnull(#{mediaType}, '') order by filePath")
		List<MovieFileEntity> movieFileListByDir(@Param("dirPath") String dirPath, @Param("mediaType") String mediaType);

		@Delete("delete from MovieFile where filePath = #{filePath}")
		void deleteMovieFile(String filePath);

		/** A null value keeps the stored one (rows may be loaded without their images). */
		@Update("update MovieFile set folderPath = coalesce(#{folderPath}, folderPath), partNo = coalesce(#{partNo}, partNo),"
				+ " myRate = coalesce(#{myRate}, myRate),"
				+ " netRate = coalesce(#{netRate}, netRate), thumb = coalesce(#{thumb}, thumb), cover = coalesce(#{cover}, cover),"
				+ " coverUrl = coalesce(#{coverUrl}, coverUrl), title = coalesce(#{title}, title), maker = coalesce(#{maker}, maker),"
				+ " makerUrl = coalesce(#{makerUrl}, makerUrl), releasedDate = coalesce(#{releasedDate}, releasedDate),"
				+ " entName = coalesce(#{entName}, entName), category = coalesce(#{category}, category),"
				+ " codec = coalesce(#{codec}, codec), region = coalesce(#{region}, region),"
				+ " mediaType = coalesce(#{mediaType}, mediaType), mediaGroup = coalesce(#{mediaGroup}, mediaGroup),"
				+ " \"desc\" = coalesce(#{desc}, \"desc\"), director = coalesce(#{director}, director), label = coalesce(#{label}, label),"
				+ " myTag = coalesce(#{myTag}, myTag), videoLength = coalesce(#{videoLength}, videoLength),"
				+ " volumeSN = coalesce(#{volumeSN}, volumeSN) where filePath = #{filePath}")
		void updateMovieInfoByMovieFile(MovieFileEntity entity);

		/**
		 * Matches on partNo, so every file row of the movie is changed. Only the listed columns
		 * are written: mediaType, cover, thumb, folderPath and volumeSN stay as they are. myRate
		 * and netRate are primitives in MovieEntity and always overwrite.
		 */
		@Update("update MovieFile set title = coalesce(#{title}, title), entName = coalesce(#{entName}, entName),"
				+ " category = coalesce(#{category}, category), maker = coalesce(#{maker}, maker), makerUrl = coalesce(#{makerUrl}, makerUrl),"
				+ " label = coalesce(#{label}, label), myTag = coalesce(#{myTag}, myTag), \"desc\" = coalesce(#{desc}, \"desc\"),"
				+ " director = coalesce(#{director}, director), mediaGroup = coalesce(#{mediaGroup}, mediaGroup),"
				+ " region = coalesce(#{region}, region), releasedDate = coalesce(#{releasedDate}, releasedDate),"
				+ " myRate = coalesce(#{myRate}, myRate), netRate = coalesce(#{netRate}, netRate),"
				+ " videoLength = coalesce(#{videoLength}, videoLength), coverUrl = coalesce(#{coverUrl}, coverUrl)"
				+ " where partNo = #{partNo}")
		void updateMovieInfoByMovieEntity(MovieEntity entity);
	}

	public List<MovieFileEntity> getMovieFileAll(MediaType mediaType) {
		// Passes the enum constant's name; a null mediaType throws NullPointerException before any
		// query runs.
		return DBSession.query(DBType.AMDB, Mapper.class, m -> m.movieFileListByMediaType(mediaType.name()));
	}

	/**
	 * Null fields such as the blobs of an optimize row keep their stored values. The primitive
	 * myRate and netRate always overwrite, 0 included.
	 */
	public void updateMovieInfoByMovieFile(MovieFileEntity entity) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.updateMovieInfoByMovieFile(entity));
	}

	/** Copies the movie info into every file row of its part number. */
	public void updateMovieInfoByMovieEntity(MovieEntity entity) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.updateMovieInfoByMovieEntity(entity));
	}

	/** All rows without the image blobs; coverSize / thumbSize carry their byte sizes. */
	public List<MovieFileEntity> getMovieFileListForOptimize() {
		return DBSession.query(DBType.AMDB, Mapper.class, Mapper::movieFileListForOptimize);
	}

	public void deleteMovieFile(String filePath) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.deleteMovieFile(filePath));
	}

	/** The row of the file, or null. */
	public MovieFileEntity getMovieFile(String filePath) {
		return DBSession.query(DBType.AMDB, Mapper.class, m -> m.movieFile(filePath));
	}

	/** The files of a group entry: those sharing its part number, else its directory. */
	public List<MovieFileEntity> getMovieFileGroupList(MovieFileEntity entity) {
		String partNo = entity.getPartNo();
		// A null or empty part number falls through to the directory lookup.
		if (partNo != null && !partNo.isEmpty()) {
			return DBSession.query(DBType.AMDB, Mapper.class, m -> m.movieFileListByPartNo(partNo));
		}
		// getDirPath is derived from the entity's filePath by File.getParent, not read from the
		// stored dirPath column.
		return DBSession.query(DBType.AMDB, Mapper.class, m -> m.movieFileListByDir(entity.getDirPath(), entity.getMediaType()));
	}
}
