package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {
	@Test
	void findsImageBesideMediaFile(@TempDir Path tmp) throws IOException {
		Path movie = Files.createFile(tmp.resolve("my.movie.avi"));
		assertNull(FileUtil.getExistImageFile(movie.toString()));
		Path cover = Files.createFile(tmp.resolve("my.movie.png"));
		assertEquals(cover.toAbsolutePath().toString(), FileUtil.getExistImageFile(movie.toString()));
	}

	@Test
	void splitsNameAndExtensionOfUrl() {
		String url = "http://host/img/photo.01.jpeg";
		assertEquals("photo.01", FileUtil.getFileName(url));
		assertEquals("jpeg", FileUtil.getFileExt(url));
		assertEquals("", FileUtil.getFileExt("C:\\dir.d\\noext"));
	}
}
