/*
 * Reads and writes the Movie rows of the media database (DBType.MediaDB), keyed by part number,
 * through a MyBatis annotation mapper. Reads go through DBSession.query and writes through
 * DBSession.exec. An insert writes every column as given, while an update only overwrites the
 * columns whose new value is not null.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieEntity;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** Movie table of the media DB, keyed by part number. */
public class MediaDB {

	public interface Mapper {
		@Select("select * from Movie where partNo = #{partNo}")
		MovieEntity movie(String partNo);

		/**
		 * The pattern is passed through unchanged, so the caller supplies the wildcards; for
		 * example "ABC-%" returns every part number starting with "ABC-", in part number order.
		 */
		@Select("select * from Movie where partNo like #{pattern} order by partNo")
		List<MovieEntity> movieListByPartNoLike(String pattern);

		/**
		 * coalesce keeps the stored value wherever the entity field is null. myRate and netRate
		 * are primitives on MovieEntity and so are never null, which means they always overwrite,
		 * even with 0. desc is quoted because it is an SQL keyword.
		 */
		@Update("update Movie set title = coalesce(#{title}, title), entName = coalesce(#{entName}, entName),"
				+ " category = coalesce(#{category}, category), maker = coalesce(#{maker}, maker), makerUrl = coalesce(#{makerUrl}, makerUrl),"
				+ " label = coalesce(#{label}, label), myTag = coalesce(#{myTag}, myTag), \"desc\" = coalesce(#{desc}, \"desc\"),"
				+ " director = coalesce(#{director}, director), mediaGroup = coalesce(#{mediaGroup}, mediaGroup),"
				+ " mediaType = coalesce(#{mediaType}, mediaType), region = coalesce(#{region}, region),"
				+ " releasedDate = coalesce(#{releasedDate}, releasedDate), myRate = coalesce(#{myRate}, myRate),"
				+ " netRate = coalesce(#{netRate}, netRate), videoLength = coalesce(#{videoLength}, videoLength),"
				+ " coverUrl = coalesce(#{coverUrl}, coverUrl), cover = coalesce(#{cover}, cover) where partNo = #{partNo}")
		void updateMovie(MovieEntity entity);

		/**
		 * All nineteen columns are written, and null fields are stored as NULL. partNo is the only
		 * value the other statements use to find the row again.
		 */
		@Insert("insert into Movie (partNo, title, entName, category, maker, makerUrl, label, myTag, \"desc\", director, mediaGroup,"
				+ " mediaType, region, releasedDate, myRate, netRate, videoLength, coverUrl, cover) values (#{partNo}, #{title},"
				+ " #{entName}, #{category}, #{maker}, #{makerUrl}, #{label}, #{myTag}, #{desc}, #{director}, #{mediaGroup},"
				+ " #{mediaType}, #{region}, #{releasedDate}, #{myRate}, #{netRate}, #{videoLength}, #{coverUrl}, #{cover})")
		void insertMovie(MovieEntity entity);
	}

	/** The movie of the part number, or null. */
	public MovieEntity getMovie(String partNo) {
		return DBSession.query(DBType.MediaDB, Mapper.class, m -> m.movie(partNo));
	}

	/** Movies whose part number matches the SQL LIKE pattern; never null. */
	public List<MovieEntity> getMovieListByPartNoLike(String pattern) {
		return DBSession.query(DBType.MediaDB, Mapper.class, m -> m.movieListByPartNoLike(pattern));
	}

	/**
	 * Matches by partNo only, so nothing changes when no Movie row has that part number;
	 * insertMovieDB is the path for new rows.
	 */
	public void updateMovieDB(MovieEntity entity) {
		DBSession.exec(DBType.MediaDB, Mapper.class, m -> m.updateMovie(entity));
	}

	public void insertMovieDB(MovieEntity entity) {
		DBSession.exec(DBType.MediaDB, Mapper.class, m -> m.insertMovie(entity));
	}
}
