/*
 * Builds a one-row SQLite media.db and zips it as media_db.zip into a folder that the UpdateServer
 * stub serves. It points WebEntityDescriptor at the stub and runs DBChecker.check on an empty data
 * folder. The assertions then read the result from disk: the unzipped database, the removed
 * archive, valid indexes, the original row and the DB_Version stored in the settings.
 */
package com.brametix.app.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.stub.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** First start online on an empty data folder: the media DB is downloaded, indexed and its version stored. */
class DBCheckerTest {

	@TempDir
	Path tmp;
	private HttpServer server;

	@AfterEach
	void stop() {
		// Stopping the stub and clearing the URL property keep a later test from reaching the
		// stopped server through a leftover property.
		if (server != null) server.stop(0);
		System.clearProperty(WebEntityDescriptor.URL_PROPERTY);
	}

	@Test
	void firstStartDownloadsTheMediaDbAndStoresItsVersion() throws Exception {
		// the server's media.db: one Movie row, no indexes (the check builds them)
		Path built = tmp.resolve("media.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + built); Statement st = c.createStatement()) {
			st.executeUpdate("create table Movie (id integer primary key, maker text, label text, releasedDate text)");
			st.executeUpdate("insert into Movie (maker) values ('m1')");
		}
		Path site = Files.createDirectories(tmp.resolve("site"));
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(site.resolve("media_db.zip")))) {
			// The entry name media.db is the file name that the assertions look for in the dbs
			// folder after extraction.
			out.putNextEntry(new ZipEntry("media.db"));
			out.write(Files.readAllBytes(built));
		}
		// Port 0 lets the system choose a free port, which the next line reads back to build the
		// URL.
		server = UpdateServer.start(site.toFile(), 0, "1.0.0", "2.5.0");
		System.setProperty(WebEntityDescriptor.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");

		// Home, data folder and settings are set up before WebEntityDescriptor and DBChecker run,
		// so both work inside the temporary folders.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		String data = Files.createDirectories(tmp.resolve("data")).toString();
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(data);
		AMPropService.getInstance().reload();

		WebEntityDescriptor.getInstance(true).getWebEntity();
		DBChecker.check(data);

		File dbs = new File(AppDirConfig.getInstance().getDbsDirPath());
		assertTrue(new File(dbs, "media.db").isFile());
		// The archive must be gone after extraction, leaving only the database.
		assertTrue(!new File(dbs, "media_db.zip").exists());
		assertTrue(AMDB.getConnection(DBType.MediaDB).isValidIndex());
		try (SqlSession s = AMDB.getConnection(DBType.MediaDB).openSession();
				ResultSet rs = s.getConnection().createStatement().executeQuery("select maker from Movie")) {
			assertTrue(rs.next());
			assertEquals("m1", rs.getString(1));
		}
		// the one stored value the update notice and DBUpdateHandler read
		AMPropService.getInstance().reload();
		// The value is read after a reload, so it must have been saved and not only held in
		// memory. "2.5.0" is the last version handed to the stub.
		assertEquals("2.5.0", AMPropService.getInstance().getString(PropType.DB_Version));
	}
}
