/*
 * Wraps one SQLite file: a JDBC data source with MyBatis on top, plus schema upkeep driven by the
 * SQL resource for its type. schema() reads that resource, strips line comments, splits it on ';'
 * and keeps the statements that match the CREATE TABLE or CREATE INDEX pattern. The check methods
 * compare those statements against sqlite_master and run only the missing pieces. Columns and
 * indexes are handled only for tables that already exist, so tables should be checked first.
 */
package com.brametix.dbs;

import com.brametix.dbs.dao.ActorDB;
import com.brametix.dbs.dao.ArtistDB;
import com.brametix.dbs.dao.CategoryDB;
import com.brametix.dbs.dao.FavSiteDB;
import com.brametix.dbs.dao.FolderDB;
import com.brametix.dbs.dao.MediaDB;
import com.brametix.dbs.dao.MediaFileDB;
import com.brametix.dbs.dao.MovieFileDB;
import com.brametix.dbs.dao.MyConfDB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.ByteArrayTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A SQLite file with its schema from the SQL resource beside this class (amdb.sql / media.sql).
 */
public class DBConnection implements IDBConnection {

	/**
	 * Group 1 is the table name and group 2 the text between the first '(' and the last ')', which
	 * is the column list. The (?is) flags make matching case-insensitive and let '.' span line
	 * breaks.
	 */
	private static final Pattern TABLE = Pattern.compile("(?is)^create\\s+table\\s+(\\w+)\\s*\\((.*)\\)$");
	/**
	 * Group 1 is the index name and group 2 the table it is on. UNIQUE is optional.
	 */
	private static final Pattern INDEX = Pattern.compile("(?is)^create\\s+(?:unique\\s+)?index\\s+(\\w+)\\s+on\\s+(\\w+).*$");
	/**
	 * Every mapper interface in this list is registered for both database types.
	 */
	private static final Class<?>[] MAPPERS = { ActorDB.Mapper.class, ArtistDB.Mapper.class, CategoryDB.Mapper.class,
			FavSiteDB.Mapper.class, FolderDB.Mapper.class, MediaDB.Mapper.class, MediaFileDB.Mapper.class,
			MovieFileDB.Mapper.class, MyConfDB.Mapper.class };

	private final DBType type;
	private final String dbFilePath;
	private final UnpooledDataSource dataSource;
	private final SqlSessionFactory sessionFactory;

	public DBConnection(DBType type, String dbFilePath) {
		this.type = type;
		this.dbFilePath = dbFilePath;
		// SQLite can create a missing file but not a missing folder, so the folder is created
		// first.
		File parent = new File(dbFilePath).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Unpooled, so each getConnection call opens a new JDBC connection to the file.
		dataSource = new UnpooledDataSource(DBConnection.class.getClassLoader(), "org.sqlite.JDBC",
				"jdbc:sqlite:" + dbFilePath, null, null);
		Configuration conf = new Configuration(new Environment(type.name(), new JdbcTransactionFactory(), dataSource));
		// Without this, MyBatis binds null parameters as JdbcType.OTHER.
		conf.setJdbcTypeForNull(JdbcType.NULL);
		// sqlite-jdbc has no getBlob(): read BLOB columns with getBytes()
		conf.getTypeHandlerRegistry().register(byte[].class, JdbcType.BLOB, new ByteArrayTypeHandler());
		for (Class<?> mapper : MAPPERS) {
			conf.addMapper(mapper);
		}
		sessionFactory = new SqlSessionFactoryBuilder().build(conf);
	}

	public String getDbFilePath() {
		return dbFilePath;
	}

	@Override
	public SqlSession openSession() {
		return sessionFactory.openSession();
	}

	@Override
	public void schemaTableCheck() throws SQLException {
		// A missing table is created from the resource's own CREATE TABLE text. Existing tables
		// are left unchanged even when their columns differ.
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			for (Matcher m : schema(TABLE)) {
				if (!exists(conn, "table", m.group(1))) {
					st.executeUpdate(m.group());
				}
			}
		}
	}

	@Override
	public void schemaColumnCheck() throws SQLException {
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			for (Matcher m : schema(TABLE)) {
				String table = m.group(1);
				if (!exists(conn, "table", table)) {
					continue;
				}
				Set<String> columns = new HashSet<>();
				// Existing column names are collected in lower case, because SQLite column names
				// are case-insensitive.
				try (ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")")) {
					while (rs.next()) {
						columns.add(rs.getString("name").toLowerCase());
					}
				}
				// The first word of each definition, with quotes removed, is taken as the column
				// name. For example, '"sortNo" INTEGER DEFAULT 0' gives sortNo; when that column
				// is missing, the whole definition is appended with ALTER TABLE ADD COLUMN.
				for (String def : m.group(2).split(",")) {
					def = def.trim();
					String name = def.split("\\s+")[0].replace("\"", "");
					if (!columns.contains(name.toLowerCase())) {
						st.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + def);
					}
				}
			}
		}
	}

	@Override
	public void schemaIndexCheck(IProgressMonitor monitor) {
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			// Missing indexes are collected first so the monitor can be sized to their count. For
			// example, three missing indexes give three work units, one per CREATE INDEX.
			List<Matcher> missing = missingIndexes(conn);
			SubMonitor sub = SubMonitor.convert(monitor, "DB index (" + type.getFileName() + ")", missing.size());
			for (Matcher m : missing) {
				sub.subTask(m.group(1));
				st.executeUpdate(m.group());
				sub.worked(1);
			}
		} catch (SQLException e) {
			// The SQLException is rethrown as MyBatis's unchecked PersistenceException, since this
			// interface method declares no checked exception.
			throw new PersistenceException(e);
		}
	}

	@Override
	public boolean isValidIndex() throws SQLException {
		try (Connection conn = dataSource.getConnection()) {
			// Also true when the schema defines no indexes or none of their tables exist yet.
			return missingIndexes(conn).isEmpty();
		}
	}

	/** Drops the indexes of the schema tables that the schema does not define. */
	public void dropForeignIndexes() throws SQLException {
		// Names are compared in lower case, matching SQLite's case-insensitive names. Indexes on
		// tables outside the schema are kept.
		Set<String> known = new HashSet<>();
		Set<String> tables = new HashSet<>();
		for (Matcher m : schema(INDEX)) {
			known.add(m.group(1).toLowerCase());
		}
		for (Matcher m : schema(TABLE)) {
			tables.add(m.group(1).toLowerCase());
		}
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			List<String> drop = new ArrayList<>();
			// The 'sql is not null' condition skips SQLite's automatic indexes for PRIMARY KEY and
			// UNIQUE, which have no SQL text.
			try (ResultSet rs = st.executeQuery("select name, tbl_name from sqlite_master where type = 'index' and sql is not null")) {
				while (rs.next()) {
					String name = rs.getString(1);
					if (tables.contains(rs.getString(2).toLowerCase()) && !known.contains(name.toLowerCase())) {
						drop.add(name);
					}
				}
			}
			// Indexes are dropped only after the result set is closed, so sqlite_master is not
			// changed while it is being read.
			for (String name : drop) {
				st.executeUpdate("DROP INDEX \"" + name + "\"");
			}
		}
	}

	@Override
	public void vacuum() {
		try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
			st.executeUpdate("VACUUM");
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	private List<Matcher> missingIndexes(Connection conn) throws SQLException {
		List<Matcher> missing = new ArrayList<>();
		for (Matcher m : schema(INDEX)) {
			// An index whose table does not exist yet is not counted as missing.
			if (exists(conn, "table", m.group(2)) && !exists(conn, "index", m.group(1))) {
				missing.add(m);
			}
		}
		return missing;
	}

	private static boolean exists(Connection conn, String kind, String name) throws SQLException {
		// collate nocase makes the name match case-insensitively, as SQLite's own name lookup
		// does. kind is 'table' or 'index'.
		try (PreparedStatement ps = conn.prepareStatement(
				"select 1 from sqlite_master where type = ? and name = ? collate nocase")) {
			ps.setString(1, kind);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The statements of the schema resource that match the pattern. */
	private List<Matcher> schema(Pattern pattern) {
		// AMDB reads amdb.sql and every other type reads media.sql. The resource is resolved
		// relative to this class's package and re-read on every call.
		String name = type == DBType.AMDB ? "amdb.sql" : "media.sql";
		String text;
		try (InputStream in = DBConnection.class.getResourceAsStream(name)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<Matcher> list = new ArrayList<>();
		// Line comments are stripped before splitting on ';', so a ';' inside a '--' comment does
		// not cut a statement. Each piece is trimmed so the ^ and $ anchors fit, and find() has
		// already run, so each kept matcher holds its groups.
		for (String sql : text.replaceAll("(?m)--.*$", "").split(";")) {
			Matcher m = pattern.matcher(sql.trim());
			if (m.find()) {
				list.add(m);
			}
		}
		return list;
	}
}
