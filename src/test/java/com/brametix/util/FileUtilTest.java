/*
 * Tests FileUtil: finding an image that sits beside a media file and shares its base name,
 * splitting a URL into file name and extension, and moving a folder into the freedesktop.org trash
 * under a redirected user home.
 */
package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {
	@Test
	void findsImageBesideMediaFile(@TempDir Path tmp) throws IOException {
		Path movie = Files.createFile(tmp.resolve("my.movie.avi"));
		// No image sits beside the movie yet, so the lookup must give null.
		assertNull(FileUtil.getExistImageFile(movie.toString()));
		Path cover = Files.createFile(tmp.resolve("my.movie.png"));
		// The base name is "my.movie", with only the last extension dropped, and the image comes
		// back as an absolute path.
		assertEquals(cover.toAbsolutePath().toString(), FileUtil.getExistImageFile(movie.toString()));
	}

	@Test
	void splitsNameAndExtensionOfUrl() {
		String url = "http://host/img/photo.01.jpeg";
		// Only the last dot splits the name, so "photo.01.jpeg" gives "photo.01" and "jpeg".
		assertEquals("photo.01", FileUtil.getFileName(url));
		assertEquals("jpeg", FileUtil.getFileExt(url));
		// The dot in the folder name "dir.d" must not count as an extension.
		assertEquals("", FileUtil.getFileExt("C:\\dir.d\\noext"));
	}

	/** Without a system trash (JNA has none on Linux) a folder goes to the freedesktop.org trash of the user. */
	@Test
	void trashMovesToTheUserTrashWithItsInfo(@TempDir Path tmp) throws IOException {
		// The test is skipped when XDG_DATA_HOME is set, because the trash would then be placed
		// from it rather than from user.home.
		assumeTrue(System.getenv("XDG_DATA_HOME") == null);
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.resolve("home").toString());
		try {
			Path trash = tmp.resolve("home/.local/share/Trash");
			// The same folder name is trashed twice; the second copy becomes "my dir.2", and each
			// has a .trashinfo holding the percent-encoded original path and a DeletionDate line.
			for (String name : new String[] { "my dir", "my dir.2" }) {
				Path dir = Files.createDirectories(tmp.resolve("media/my dir"));
				Files.writeString(dir.resolve("a.jpg"), name);
				assertTrue(FileUtil.trash(dir.toFile()));
				assertFalse(Files.exists(dir));
				assertEquals(name, Files.readString(trash.resolve("files").resolve(name).resolve("a.jpg")));
				String info = Files.readString(trash.resolve("info").resolve(name + ".trashinfo"));
				assertTrue(info.startsWith("[Trash Info]\nPath=" + tmp.toUri().getRawPath() + "media/my%20dir\nDeletionDate="), info);
			}
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
