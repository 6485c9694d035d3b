/*
 * Checks ActorUpdater for the Adult media type. Actor names in the entName column of Adult
 * MovieFile rows are copied from MediaDB into AMDB, together with an image fetched from a local
 * HTTP server. An actor already in AMDB whose MediaDB image URL differs gets the new URL and
 * image. Names missing from MediaDB, and names used only by other media types, are skipped, and a
 * cancelled monitor stops the run before anything is written. The sql helper writes rows straight
 * into either database.
 */
package com.brametix.movie.job;

import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.model.type.MediaType;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Actors of the Adult files refreshed in AMDB from MediaDB, images from a local image server. */
class ActorUpdaterTest {

	static void sql(DBType type, String sql) throws Exception {
		try (SqlSession s = AMDB.getConnection(type).openSession(); Statement st = s.getConnection().createStatement()) {
			st.executeUpdate(sql);
			s.getConnection().commit();
		}
	}

	@Test
	void copiesMissingActorsAndRefreshesImages(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 200x300 PNG is enough, because the images only need to decode and to compare
		// equal.
		ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Sends the same PNG bytes with their exact length for any requested path.
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
		try {
			// entName holds a JSON array of names: this Adult file names New, Old and Unknown.
			sql(DBType.AMDB, "insert into MovieFile (filePath, mediaType, entName) values ('/m/a.mp4', 'Adult', '[\"New\",\"Old\",\"Unknown\"]')");
			// Other exists in MediaDB but appears only on a Movie file, so its absence later shows
			// that the media type filter works.
			sql(DBType.AMDB, "insert into MovieFile (filePath, mediaType, entName) values ('/m/b.mp4', 'Movie', '[\"Other\"]')");
			// MediaDB gets New, Old and Other, all with the local image URL; Unknown is left out
			// on purpose.
			for (String name : new String[] { "New", "Old", "Other" }) {
				sql(DBType.MediaDB, "insert into Actor (entName, entImageUrl) values ('" + name + "', '" + url + "')");
			}
			// Old already exists in AMDB with a different URL, which makes it the refresh case.
			sql(DBType.AMDB, "insert into Actor (entName, entImageUrl) values ('Old', 'http://old')");

			// A monitor cancelled before the run must make update throw and leave New uncopied.
			NullProgressMonitor canceled = new NullProgressMonitor();
			canceled.setCanceled(true);
			assertThrows(OperationCanceledException.class, () -> new ActorUpdater(MediaType.Adult, canceled).update());
			assertNull(AMDB.getActorDB().getActorByName("New", DBType.AMDB), "nothing done after cancel");

			new ActorUpdater(MediaType.Adult, new NullProgressMonitor()).update();
			ActorEntity added = AMDB.getActorDB().getActorByName("New", DBType.AMDB);
			assertNotNull(added.getEntImage(), "missing actor copied with its image");
			assertEquals(url, added.getEntImageUrl());
			ActorEntity old = AMDB.getActorDB().getActorByName("Old", DBType.AMDB);
			// Both images come from the same served bytes, so equal arrays show that Old's image
			// was fetched again for its new URL.
			assertArrayEquals(added.getEntImage(), old.getEntImage(), "image fetched for the changed URL");
			assertEquals(url, old.getEntImageUrl());
			assertNull(AMDB.getActorDB().getActorByName("Unknown", DBType.AMDB), "not in MediaDB");
			assertNull(AMDB.getActorDB().getActorByName("Other", DBType.AMDB), "other media type");
		} finally {
			server.stop(0);
		}
	}
}
