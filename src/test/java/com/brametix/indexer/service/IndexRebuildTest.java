/*
 * Checks that the app-prepare job rebuilds the AMDB full-text index only when the stored index
 * version is lower than the indexer's own. The helpers insert MovieFile rows directly and query
 * index.db with a separate SQLite connection, so every check reads the index file itself. The
 * single test runs in a fixed order: an explicit rebuild, then a stale row with a lowered saved
 * version that the job must pick up, then the same version, which the job must leave alone.
 * ConfigManager, AMDBIndexer and AMPropService are singletons that carry state between these
 * steps.
 */
package com.brametix.indexer.service;

import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.schedule.job.AppPrepareJob;
import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AMDB index is rebuilt by the app-prepare job when its stored version is lower, and only then. */
class IndexRebuildTest {

	static void sql(DBType type, String sql) throws Exception {
		// Runs the statement on the session's JDBC connection and commits explicitly, so the
		// insert is stored before the session closes.
		try (SqlSession s = AMDB.getConnection(type).openSession(); Statement st = s.getConnection().createStatement()) {
			st.executeUpdate(sql);
			s.getConnection().commit();
		}
	}

	static void addFile(String partNo, String title) throws Exception {
		// The part number fills filePath, fileName and partNo, so "ABC-001" becomes
		// '/m/ABC-001.mp4'; values are spliced in as text and must not contain a single quote.
		sql(DBType.AMDB, "insert into MovieFile (filePath, fileName, partNo, title, mediaType, fileDate) values ('/m/" + partNo
				+ ".mp4', '" + partNo + "', '" + partNo + "', '" + title + "', 'Adult', 1700000000000)");
	}

	/** The file paths the full-text index finds for the word. */
	static String search(String word) throws Exception {
		File index = new File(AppDirConfig.getInstance().getDbsDirPath(), "index.db");
		// MATCH on the table name searches every indexed column, and group_concat joins all hits
		// with commas into a single row.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select group_concat(filePath) from AMFileIndex where AMFileIndex match '" + word + "'")) {
			// The aggregate returns NULL when nothing matches, which becomes "", so an empty
			// string means no hit and one hit gives exactly its path.
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		}
	}

	@Test
	void rebuiltWhenStoredVersionIsLower(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		ConfigManager.instance().loadAppConfig();
		addFile("ABC-001", "Harbour lights");

		AMDBIndexer indexer = AMDBIndexer.getInstance();
		// No index file exists yet in the fresh data folder, so the indexer reports itself broken
		// until the first rebuild.
		assertTrue(indexer.isBroken(), "no index yet");
		indexer.rebuild();
		assertFalse(indexer.isBroken());
		// The lower-case word still finds "Harbour lights", because SQLite full-text matching
		// ignores ASCII case by default.
		assertEquals("/m/ABC-001.mp4", search("harbour"));

		addFile("XYZ-002", "Mountain rain");
		// A row added after the rebuild is not indexed, which gives the later rebuild something it
		// can be seen to add.
		assertEquals("", search("mountain"), "index is stale");
		// Saving one below the indexer's number, for example 5 when getIndexVersionNo() returns 6,
		// makes the stored index look outdated to the job.
		ConfigManager.instance().indexConfig().versionAMDBIndex = indexer.getIndexVersionNo() - 1;
		ConfigManager.instance().saveBrametixConfig();

		// The assertions that follow depend on the job having finished its rebuild by the time
		// execute returns.
		new AppPrepareJob().execute(null);
		assertEquals("/m/XYZ-002.mp4", search("mountain"), "rebuilt for the lower version");
		assertEquals(indexer.getIndexVersionNo(), ConfigManager.instance().indexConfig().versionAMDBIndex);
		AMPropService.getInstance().reload();
		// reload makes the property store read the saved value again, so the check sees what the
		// job wrote rather than an earlier cached value.
		assertEquals(indexer.getIndexVersionNo(), AMPropService.getInstance().getInt(PropType.AMDBIndex_Version), "version saved");
		assertFalse(TimelineIndexer.getInstance().isBroken(), "timeline index built as well");

		addFile("QRS-003", "Desert wind");
		new AppPrepareJob().execute(null);
		// The versions now match, so the second job run must not reindex and the new title stays
		// unsearchable.
		assertEquals("", search("desert"), "same version: no rebuild");
		AMIndexService.getInstance().allIndexerClose();
	}
}
