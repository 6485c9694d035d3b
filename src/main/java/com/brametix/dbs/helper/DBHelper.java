/*
 * Maps JDBC rows onto entity beans by reflection, and runs a one-off import of actor data from an
 * older SQLite file. Each parsing method delegates to toBean, which matches every column label to
 * a setter ignoring case and converts the value through read. upgradeActorDB reads the old file
 * over plain JDBC and writes through the JDBC connection of an AMDB MyBatis session, committing
 * once after all rows.
 */
package com.brametix.dbs.helper;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MovieFileEntity;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.ibatis.session.SqlSession;

public class DBHelper {

	public static FavSiteEntity parsingFavSiteResult(ResultSet rs) throws SQLException {
		return toBean(rs, new FavSiteEntity());
	}

	/** Reads a row selected with {@link DBColumn#ARTIST}. */
	public static ArtistEntity parsingArtist(ResultSet rs) throws SQLException {
		return toBean(rs, new ArtistEntity());
	}

	public static MovieFileEntity parsingMovieFileResult(ResultSet rs) throws SQLException {
		return toBean(rs, new MovieFileEntity());
	}

	/**
	 * Imports from an old amrcpdb.db the actors' ratings and images into AMDB: an actor found by
	 * name gets the old rating (when set) and image (when present); a missing one is added.
	 */
	public static void upgradeActorDB(String oldAmrcpDbPath) {
		try {
			// Loads the SQLite driver for the old file; if the driver is missing, the trace is
			// printed and the import is skipped.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The resources close in reverse order, the session first and the old connection last. The
		// select yields only actors that have a rating or an image.
		try (Connection old = DriverManager.getConnection("jdbc:sqlite:" + oldAmrcpDbPath);
				Statement st = old.createStatement();
				ResultSet rs = st.executeQuery("select entName, entImage, myRate from Actor where myRate > 0 or entImage is not null");
				SqlSession session = AMDB.getConnection(DBType.AMDB).openSession()) {
			Connection conn = session.getConnection();
			// The update runs first and the insert only when it matched no row, so actors are
			// merged by name. "case when ? > 0" keeps the stored rating when the old one is 0, and
			// coalesce keeps the stored image when the old one is NULL.
			try (PreparedStatement update = conn.prepareStatement("update Actor set myRate = case when ? > 0 then ? else myRate end,"
					+ " entImage = coalesce(?, entImage) where entName = ?");
					PreparedStatement insert = conn.prepareStatement("insert into Actor (entName, entImage, myRate) values (?, ?, ?)")) {
				while (rs.next()) {
					String name = rs.getString("entName");
					byte[] image = rs.getBytes("entImage");
					// getInt returns 0 for an SQL NULL, so an image-only actor counts as rating 0
					// and leaves the stored rating alone.
					int rate = rs.getInt("myRate");
					update.setInt(1, rate);
					update.setInt(2, rate);
					update.setBytes(3, image);
					update.setString(4, name);
					// When several AMDB rows share the name, all of them are updated and nothing
					// is inserted.
					if (update.executeUpdate() == 0) {
						insert.setString(1, name);
						insert.setBytes(2, image);
						insert.setInt(3, rate);
						insert.executeUpdate();
					}
				}
			}
			// Reached only when every row went through; an exception earlier skips the commit and
			// is printed by the catch below.
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sets each column of the current row through the bean's setter of the same name, if any. */
	private static <T> T toBean(ResultSet rs, T bean) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// Uses the label, so an alias works as well: "coverSize as" in MOVIE_FILE_NO_IMAGE
			// makes "setcoverSize", which matches setCoverSize ignoring case.
			String setter = "set" + meta.getColumnLabel(i);
			// getMethods includes inherited public setters, so columns such as filePath reach
			// setFilePath in FileTypeEntity.
			for (Method m : bean.getClass().getMethods()) {
				if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase(setter)) {
					Object value = read(rs, i, m.getParameterTypes()[0]);
					// A null value skips the setter, so the bean keeps its default, for example 0
					// for a primitive int or -1 for fileSize.
					if (value != null) {
						try {
							m.invoke(bean, value);
						} catch (ReflectiveOperationException e) {
							throw new SQLException(e);
						}
					}
					// Stops at the first one-argument setter of that name, even when it set
					// nothing.
					break;
				}
			}
		}
		return bean;
	}

	private static Object read(ResultSet rs, int i, Class<?> type) throws SQLException {
		// Checked before the typed getters because getInt, getLong and the like return 0 or false
		// for NULL, which would hide the difference from a real zero.
		if (rs.getObject(i) == null) {
			return null;
		}
		if (type == String.class) return rs.getString(i);
		if (type == int.class || type == Integer.class) return rs.getInt(i);
		if (type == long.class || type == Long.class) return rs.getLong(i);
		if (type == double.class || type == Double.class) return rs.getDouble(i);
		if (type == float.class || type == Float.class) return rs.getFloat(i);
		if (type == boolean.class || type == Boolean.class) return rs.getBoolean(i);
		if (type == byte[].class) return rs.getBytes(i);
		// Parameter types not listed above give null, so toBean leaves those properties unset.
		return null;
	}
}
