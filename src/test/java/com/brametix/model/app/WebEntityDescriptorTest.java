/*
 * Tests WebEntityDescriptor and AppDescriptor against a local HTTP server that UpdateServer.start
 * builds over a temporary folder and the app and DB versions it is given. serve starts the server
 * on a free port and points WebEntityDescriptor at it through a system property. stop shuts the
 * server down and clears that property after each test. getInstance(true) loads again on each
 * call, which lets a test change the folder and see the change. refresh waits for the event that
 * AppDescriptor posts after webEntityRefresh, so assertions run only after the reload.
 */
package com.brametix.model.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.ext.ExtModuleManager;
import com.brametix.stub.UpdateServer;
import com.google.common.eventbus.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web entity from the update server stand-in, the version comparison, and the offline start. */
class WebEntityDescriptorTest {

	@TempDir
	Path tmp;
	/**
	 * Set by serve, so the AfterEach method can stop whichever server the test started last.
	 */
	private HttpServer server;

	@AfterEach
	void stop() {
		// Stays null in a test that starts no server, as in the offline test.
		if (server != null) server.stop(0);
		// System properties are JVM-wide, so without clearing them the next test would still point
		// at a stopped server.
		System.clearProperty(WebEntityDescriptor.URL_PROPERTY);
	}

	private String serve(Path folder, String app, String db) throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from the server
		// address.
		server = UpdateServer.start(folder.toFile(), 0, app, db);
		// The base ends with "/", and entity URLs are built on it, for example base +
		// "files/opencv-4.zip".
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty(WebEntityDescriptor.URL_PROPERTY, base);
		return base;
	}

	private static void zip(Path zip, String entry) throws Exception {
		// Writes a single entry whose name is also its content, which is enough for a file the
		// server can list and serve.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(entry.getBytes());
		}
	}

	/**
	 * The served folder holds a DB zip, an OpenCV zip and a repo folder with content.xml, but no
	 * ffmpeg zip until the end of the test.
	 */
	@Test
	void webEntityIsComputedFromTheServedFolder() throws Exception {
		Path folder = Files.createDirectories(tmp.resolve("site"));
		zip(folder.resolve("media-2.0.zip"), "media.db");
		zip(folder.resolve("opencv-4.zip"), "opencv.dll");
		Files.createDirectories(folder.resolve("repo"));
		Files.writeString(folder.resolve("repo/content.xml"), "<repository/>");
		String base = serve(folder, "3.1.0", "2.0.0");

		WebEntityDescriptor desc = WebEntityDescriptor.getInstance(true);
		assertTrue(desc.isSuccessLoaded());
		assertEquals("3.1.0", desc.getLatestAppVersion());
		assertEquals("2.0.0", desc.getLatestDBVersion());
		WebEntity e = desc.getWebEntity();
		assertEquals("media-2.0.zip", e.getDbsFileName());
		assertEquals(base + "files/opencv-4.zip", e.getUrlOpenCV());
		// No ffmpeg zip has been added yet, so no URL is offered for it.
		assertNull(e.getUrlFFMpeg());
		assertEquals(base + "files/repo/", e.getUrlUpdateRepository());
		// Downloading from the DB file URL must return the exact bytes of the zip on disk.
		try (InputStream in = new URL(e.getDbsFileUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(folder.resolve("media-2.0.zip")), in.readAllBytes());
		}

		// ffmpeg.zip is added after the server has started and is still found, so the folder is
		// read again on each fresh load.
		zip(folder.resolve("ffmpeg.zip"), "ffmpeg");
		assertEquals(base + "files/ffmpeg.zip", WebEntityDescriptor.getInstance(true).getWebEntity().getUrlFFMpeg());
	}

	/**
	 * The first server announces 99.0.0, which the test expects to be newer than the running app's
	 * version.
	 */
	@Test
	void appIsLatestOnlyWhenTheServerNamesNoNewerVersion() throws Exception {
		serve(Files.createDirectories(tmp.resolve("site")), "99.0.0", "1.0.0");
		refresh();
		assertFalse(AppDescriptor.getInstance().isAppLatest());
		assertEquals("99.0.0", AppDescriptor.getInstance().getWebEntityDescriptor().getLatestAppVersion());

		server.stop(0);
		// The second server announces exactly the app's own plain version, so an equal version
		// must count as latest.
		serve(Files.createDirectories(tmp.resolve("site2")), AppDescriptor.getInstance().getAppPlainVersion(), "1.0.0");
		refresh();
		assertTrue(AppDescriptor.getInstance().isAppLatest());
	}

	/**
	 * Counts the latch down once when AppDescriptor posts itself to its subscribers.
	 */
	public static class Refreshed {
		final CountDownLatch latch = new CountDownLatch(1);

		@Subscribe
		public void changed(AppDescriptor d) {
			latch.countDown();
		}
	}

	/**
	 * Subscribes before webEntityRefresh so the event cannot be missed, waits up to 10 seconds,
	 * and always unsubscribes so listeners do not pile up across calls.
	 */
	private static void refresh() throws Exception {
		Refreshed listener = new Refreshed();
		AppDescriptor.getInstance().subscribe(listener);
		try {
			AppDescriptor.getInstance().webEntityRefresh();
			assertTrue(listener.latch.await(10, TimeUnit.SECONDS));
		} finally {
			AppDescriptor.getInstance().unSubscribe(listener);
		}
	}

	/** Offline: not loaded, an empty entity; media.db decides between "exit" and "warn and go on". */
	@Test
	void offlineStartWithAndWithoutMediaDb() throws Exception {
		// Moves the user home into the temporary folder so the real home configuration is left
		// untouched.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		// AppDirConfig is a shared singleton, so its data path is saved here and restored in the
		// finally block.
		String before = AppDirConfig.getInstance().getBRAMETIXDataDirPath();
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(Files.createDirectories(tmp.resolve("data")).toString());
		try {
			// With no server reachable, loading fails but still yields a non-null entity with no
			// DB file URL.
			WebEntityDescriptor desc = WebEntityDescriptor.getInstance(true);
			assertFalse(desc.isSuccessLoaded());
			assertNotNull(desc.getWebEntity());
			assertNull(desc.getWebEntity().getDbsFileUrl());
			File mediaDB = new File(AppDirConfig.getInstance().getDbsDirPath(), "media.db");
			assertFalse(mediaDB.exists()); // first start offline: the lifecycle exits

			// Once media.db exists, the start check lists and fetches nothing, so the ext folder
			// stays empty.
			assertTrue(mediaDB.createNewFile()); // later start offline: it warns and goes on
			new ExtModuleManager().onAppStartCheck(); // nothing listed, nothing fetched
			assertEquals(0, new File(AppDirConfig.getInstance().getExtDirPath()).list().length);

			// The port is bound and then released when the socket closes, so the URL names a port
			// where nothing listens and loading must fail.
			try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { // a server that is not there
				System.setProperty(WebEntityDescriptor.URL_PROPERTY, "http://127.0.0.1:" + s.getLocalPort() + "/");
			}
			assertFalse(WebEntityDescriptor.getInstance(true).isSuccessLoaded());
		} finally {
			AppDirConfig.getInstance().setBRAMETIXDataDirPath(before);
		}
	}
}
