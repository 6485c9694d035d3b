package com.brametix.indexer.service;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.IDBConnection.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.SQLiteDataSource;

/**
 * The search indexes: one SQLite file (dbs/index.db) of tables built from the two databases. One
 * shared connection, opened on first use and closed at shutdown.
 */
final class IndexStore {
	private static final Logger logger = LoggerFactory.getLogger(IndexStore.class);
	static final String FILE_NAME = "index.db";
	static final IndexStore instance = new IndexStore();

	/** An index table: its definition and how it is filled from its database. */
	enum Table {
		/** Full-text index of the media files of AMDB. */
		AMFile("create virtual table AMFileIndex using fts5(filePath unindexed, fileName, partNo, title, entName, category,"
				+ " maker, label, myTag, mediaType unindexed)", DBType.AMDB,
				"insert into AMFileIndex select filePath, fileName, partNo, title, entName, category, maker, label, myTag, mediaType"
				+ " from src.MovieFile"),
		/** Full-text index of the catalogue in MediaDB. */
		Master("create virtual table MasterIndex using fts5(partNo, title, entName, category, maker, label)", DBType.MediaDB,
				"insert into MasterIndex select partNo, title, entName, category, maker, label from src.Movie"),
		/** The media files by day of their file date (milliseconds). */
		Timeline("create table TimelineIndex (filePath text primary key, mediaType text, fileDay text);"
				+ "create index idx_TimelineIndex_day on TimelineIndex (fileDay, mediaType)", DBType.AMDB,
				"insert into TimelineIndex select filePath, mediaType, date(fileDate / 1000, 'unixepoch', 'localtime')"
				+ " from src.MovieFile where fileDate > 0"),
		/** Image features of the thumbnails for similar-image search. */
		Lire("create table LireIndex (filePath text primary key, feature blob)", null, null);

		final String create;
		final DBType source;
		final String fill;

		Table(String create, DBType source, String fill) {
			this.create = create;
			this.source = source;
			this.fill = fill;
		}

		String tableName() {
			return name() + "Index";
		}
	}

	private Connection connection;
	private String connectionPath;

	File getIndexFile() {
		return new File(AppDirConfig.getInstance().getDbsDirPath(), FILE_NAME);
	}

	/** True when the index file is missing or unreadable, or lacks one of the tables. */
	synchronized boolean isBroken(Table... tables) {
		if (!getIndexFile().isFile()) {
			return true;
		}
		try (Statement st = connection().createStatement()) {
			try (ResultSet rs = st.executeQuery("pragma quick_check")) {
				if (!rs.next() || !"ok".equals(rs.getString(1))) {
					return true;
				}
			}
			for (Table table : tables) {
				try (PreparedStatement ps = connection().prepareStatement("select 1 from sqlite_master where name = ?")) {
					ps.setString(1, table.tableName());
					try (ResultSet rs = ps.executeQuery()) {
						if (!rs.next()) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (SQLException e) {
			logger.warn("Index check failed: " + e.getMessage());
			return true;
		}
	}

	/** Drops the table's content (creating it when missing). */
	synchronized void clear(Table table) throws SQLException {
		try (Statement st = connection().createStatement()) {
			st.executeUpdate("drop table if exists " + table.tableName());
			for (String sql : table.create.split(";")) {
				st.executeUpdate(sql);
			}
		}
	}

	/** Empties the table and fills it again from its database; a missing database leaves it empty. */
	synchronized void rebuild(Table table) throws SQLException {
		clear(table);
		File source = table.source == null ? null : new File(AppDirConfig.getInstance().getDbsDirPath(), table.source.getFileName());
		if (source == null || !source.isFile()) {
			return;
		}
		Connection conn = connection();
		try (PreparedStatement attach = conn.prepareStatement("attach database ? as src")) {
			attach.setString(1, source.getAbsolutePath());
			attach.execute();
		}
		try (Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			try {
				int count = st.executeUpdate(table.fill);
				conn.commit();
				logger.info("Index " + table + " rebuilt: " + count);
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(true);
				st.execute("detach database src");
			}
		}
	}

	synchronized void close() throws SQLException {
		if (connection != null) {
			try {
				connection.close();
			} finally {
				connection = null;
			}
		}
	}

	private Connection connection() throws SQLException {
		String path = getIndexFile().getAbsolutePath();
		if (connection == null || connection.isClosed() || !path.equals(connectionPath)) {
			close();
			getIndexFile().getAbsoluteFile().getParentFile().mkdirs();
			SQLiteDataSource ds = new SQLiteDataSource();
			ds.setUrl("jdbc:sqlite:" + path);
			connection = ds.getConnection();
			connectionPath = path;
		}
		return connection;
	}
}
