/*
 * Reads and writes the Artist table through a MyBatis mapper. Only the lookup by id has a wrapper
 * here, and it always queries AMDB.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.helper.DBColumn;
import com.brametix.entity.ArtistEntity;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** Artist table of AMDB. */
public class ArtistDB {

	public interface Mapper {
		@Select("select " + DBColumn.ARTIST + " from Artist where entId = #{entId}")
		ArtistEntity artistById(long entId);

		/**
		 * The insert's column list is DBColumn.ARTIST, with values bound as entId, entName,
		 * entImage in that order, so the constant's columns must follow that order.
		 */
		@Insert("insert into Artist (" + DBColumn.ARTIST + ") values (#{entId}, #{entName}, #{entImage})")
		void insertArtist(ArtistEntity artist);

		/**
		 * coalesce keeps the stored image when the entity's image is null. For example, a rename
		 * without an image leaves entImage as it was.
		 */
		@Update("update Artist set entName = #{entName}, entImage = coalesce(#{entImage}, entImage) where entId = #{entId}")
		void updateArtist(ArtistEntity artist);
	}

	/** The artist with this id, or null. */
	public ArtistEntity getArtistById(long entId) {
		return DBSession.query(DBType.AMDB, Mapper.class, m -> m.artistById(entId));
	}
}
