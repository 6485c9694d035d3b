/*
 * Starts from an empty data folder whose amrcpdb.db holds only an old MyConf table without
 * confValue. It runs each DBType connection's table, column and index checks in that order, then
 * checks that the expected tables and files exist, that confValue was added, and that the indexes
 * now count as valid. A final vacuum must run without error.
 */
package com.brametix.dbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.IDBConnection.DBType;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBSchemaTest {

	@TempDir
	Path tmp;

	@Test
	void emptyDataFolderGetsBothSchemas() throws Exception {
		DBTestSupport.useDataFolder(tmp);
		// an old MyConf without confValue
		DBTestSupport.sql(DBType.AMDB, "create table MyConf (confName TEXT PRIMARY KEY)");

		for (DBType type : DBType.values()) {
			AMDB.getConnection(type).schemaTableCheck();
			AMDB.getConnection(type).schemaColumnCheck();
			// Before the index check, the index set is not valid.
			assertFalse(AMDB.getConnection(type).isValidIndex());
			AMDB.getConnection(type).schemaIndexCheck(null);
		}

		for (String table : new String[] { "MyConf", "FavSite", "MyFolder", "MovieFile", "Actor", "Artist", "Category" }) {
			assertTrue(DBTestSupport.exists(DBType.AMDB, "table", table), table);
		}
		for (String table : new String[] { "Movie", "Actor", "Category" }) {
			assertTrue(DBTestSupport.exists(DBType.MediaDB, "table", table), table);
		}
		assertTrue(new File(AppDirConfig.getInstance().getDbsDirPath(), "amrcpdb.db").exists());
		assertTrue(new File(AppDirConfig.getInstance().getDbsDirPath(), "media.db").exists());
		DBTestSupport.sql(DBType.AMDB, "insert into MyConf (confName, confValue) values ('a', 'b')");
		assertEquals("b", DBTestSupport.one(DBType.AMDB, "select confValue from MyConf"));
		assertTrue(AMDB.getConnection(DBType.AMDB).isValidIndex());
		assertTrue(AMDB.getConnection(DBType.MediaDB).isValidIndex());
		assertTrue(DBTestSupport.exists(DBType.MediaDB, "index", "idx_Movie_maker"));

		AMDB.getConnection(DBType.AMDB).vacuum();
	}
}
