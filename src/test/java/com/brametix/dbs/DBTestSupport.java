package com.brametix.dbs;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;

import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.ibatis.session.SqlSession;

/** Points the data folder (and the user home) at a temporary folder. */
final class DBTestSupport {

	static void useDataFolder(Path tmp) {
		// The user home property is pointed under tmp before the data folder is set.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		File data = tmp.resolve("data").toFile();
		data.mkdirs();
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(data.getAbsolutePath());
	}

	static void sql(IDBConnection.DBType type, String sql) throws SQLException {
		try (SqlSession s = AMDB.getConnection(type).openSession(); Statement st = s.getConnection().createStatement()) {
			st.executeUpdate(sql);
			// The change is committed on the session's connection before the session closes.
			s.getConnection().commit();
		}
	}

	static String one(IDBConnection.DBType type, String sql) throws SQLException {
		try (SqlSession s = AMDB.getConnection(type).openSession(); Statement st = s.getConnection().createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// First column of the first row, or null when the query returns no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static boolean exists(IDBConnection.DBType type, String kind, String name) throws SQLException {
		// kind is "table" or "index"; both values are pasted into the SQL, so they must not
		// contain quotes.
		return one(type, "select name from sqlite_master where type = '" + kind + "' and name = '" + name + "'") != null;
	}

	static void createSchema() throws SQLException {
		for (IDBConnection.DBType type : IDBConnection.DBType.values()) {
			IDBConnection conn = AMDB.getConnection(type);
			// Tables first, then columns, then indexes, since columns and indexes need their
			// tables.
			conn.schemaTableCheck();
			conn.schemaColumnCheck();
			conn.schemaIndexCheck(null);
		}
	}

}
