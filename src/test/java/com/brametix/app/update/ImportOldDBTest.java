/*
 * Builds an old-installation dbs folder with two SQLite files from the bundled schemas, then runs
 * ImportOldDB against a fresh current data folder and reads back what arrived. oldDB writes the
 * old files. The test seeds the current media.db with one movie, then runs checkDB, upgradeMovieDB
 * and upgradeFavSiteDB in the order the import needs. It checks the results through AMDB and one
 * direct count. A second old folder with a lower DB_Version must fail checkDB.
 */
package com.brametix.app.update;

import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieEntity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The steps DBImportDialog runs on an old installation's dbs folder. */
class ImportOldDBTest {

	/** An old dbs folder: both files with the schema, then the given statements on amrcpdb.db. */
	static void oldDB(Path dbs, String... amrcpSql) throws Exception {
		// The SQLite driver creates a missing database file on connect but not its parent folders.
		dbs.toFile().mkdirs();
		for (String name : new String[] { "media", "amrcpdb" }) {
			String schema;
			// media.sql goes into media.db and amdb.sql into amrcpdb.db; both are looked up
			// relative to AMDB's package.
			try (InputStream in = AMDB.class.getResourceAsStream(name.equals("media") ? "media.sql" : "amdb.sql")) {
				// Whole-line "--" comments are stripped before the split on ";", so a semicolon
				// inside a comment cannot cut a statement and comment-only chunks become blank and
				// are skipped.
				schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			}
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs.resolve(name + ".db")); Statement st = c.createStatement()) {
				// The plain split assumes no schema statement holds a semicolon inside a literal
				// or body.
				for (String sql : schema.split(";")) {
					if (!sql.isBlank()) {
						st.executeUpdate(sql);
					}
				}
				// The extra statements run only on amrcpdb.db and only after its schema, so their
				// tables already exist.
				if (name.equals("amrcpdb")) {
					for (String sql : amrcpSql) {
						st.executeUpdate(sql);
					}
				}
			}
		}
	}

	@Test
	void importsRatingsOfOldFilesAndFavourites(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + AppDirConfig.getInstance().getDbsDirPath() + "/media.db");
				Statement st = c.createStatement()) {
			// ABC-001 already exists in the current media.db, so the import must merge the old
			// rating into it, while NEW-009 exists only in the old files.
			st.executeUpdate("insert into Movie (partNo, title) values ('ABC-001', 'Known')");
		}

		Path dbs = tmp.resolve("old/dbs");
		// The current import accepts version 1.8.2 and rejects 1.7.9 below. "desc" is quoted
		// because DESC is an SQL keyword.
		oldDB(dbs, "insert into MyConf values ('DB_Version', '1.8.2')",
				"insert into MovieFile (filePath, partNo, myRate, myTag, \"desc\") values ('Z:/a.mp4', 'ABC-001', 5, 'fav', 'seen twice')",
				"insert into MovieFile (filePath, partNo, myRate, title) values ('Z:/b.mp4', 'NEW-009', 3, 'Only old')",
				"insert into FavSite (favName, favUrl) values ('Old site', 'https://example.org/')");
		ImportOldDB upgrade = new ImportOldDB(dbs.resolve("media.db").toString(), dbs.resolve("amrcpdb.db").toString());
		assertTrue(upgrade.checkDB());
		upgrade.upgradeMovieDB();
		upgrade.upgradeFavSiteDB();
		// The second run must find the site already present; the count of 1 below depends on it.
		upgrade.upgradeFavSiteDB();

		MovieEntity known = AMDB.getMediaDB().getMovie("ABC-001");
		assertEquals(5, known.getMyRate());
		assertEquals("seen twice", known.getDesc());
		assertEquals("Only old", AMDB.getMediaDB().getMovie("NEW-009").getTitle(), "movie only the old files had");
		assertNotNull(AMDB.getFavSiteDB().getFavSiteFromNameUrl("Old site", "https://example.org/"));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + AppDirConfig.getInstance().getDbsDirPath() + "/amrcpdb.db");
				Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select count(*) from FavSite")) {
			assertEquals(1, rs.getInt(1), "a site already present is not added twice");
		}

		Path older = tmp.resolve("older/dbs");
		oldDB(older, "insert into MyConf values ('DB_Version', '1.7.9')");
		// Only the stored version differs from the first old folder, so a false result comes from
		// the version check.
		assertFalse(new ImportOldDB(older.resolve("media.db").toString(), older.resolve("amrcpdb.db").toString()).checkDB());
	}
}
