/*
 * Serves images from an in-process HTTP server on a loopback port and checks which of them
 * WebImageAllDownloader saves from an HTML snapshot. Every response is a zero-filled body of 500
 * bytes for paths containing "small" and 20000 bytes otherwise. The test expects the repeated URL
 * to be saved once and the small and relative images to be skipped. It also expects photo.jpeg to
 * be stored as photo.jpg.
 */
package com.brametix.app.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Download all images" of the web browser part, on a page snapshot with images from a local server. */
class WebImageAllDownloaderTest {

	@TempDir
	Path saveDir;

	@Test
	void savesEachDistinctLargeAbsoluteImage() throws Exception {
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Only the body size tells the images apart: 500 bytes for small.jpg, 20000 for the
			// others.
			byte[] body = new byte[ex.getRequestURI().getPath().contains("small") ? 500 : 20000];
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
			String html = "<html><body><img src='" + base + "big.png'><img src='" + base + "big.png'>"
					+ "<img src='" + base + "photo.jpeg'><img src='" + base + "small.jpg'><img src='relative.jpg'></body></html>";
			// Of the five img tags, 2 files are expected: big.png (twice) and photo.jpeg.
			int count = new WebImageAllDownloader(saveDir.toString(), html, false).downAndSave();
			assertEquals(2, count);
			String[] names = saveDir.toFile().list();
			Arrays.sort(names);
			assertArrayEquals(new String[] { "big.png", "photo.jpg" }, names);
			assertEquals(20000, new File(saveDir.toFile(), "big.png").length());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
