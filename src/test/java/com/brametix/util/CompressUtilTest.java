/*
 * Tests CompressUtil.decompress on nested zip entries, and FileCopyUtil.copyFiles for exact
 * copies, progress reported in 1024-byte units, creation of a missing target folder, and no target
 * file after cancelling.
 */
package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.util.file.FileCopyUtil;

class CompressUtilTest {
	@TempDir Path tmp;

	/**
	 * Arguments come in name and text pairs, and each text is written as the UTF-8 content of its
	 * entry.
	 */
	private static void zip(Path zip, String... nameAndText) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameAndText[i]));
				out.write(nameAndText[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
	}

	@Test
	void unzipRestoresFolder() throws IOException {
		Path zip = tmp.resolve("a.zip");
		// The zip has no directory entries, so decompress has to create sub/deep itself.
		zip(zip, "top.txt", "one", "sub/deep/x.db", "two");
		CompressUtil.decompress(zip.toString(), tmp.resolve("out").toString());
		assertEquals("one", Files.readString(tmp.resolve("out/top.txt")));
		assertEquals("two", Files.readString(tmp.resolve("out/sub/deep/x.db")));
	}

	@Test
	void copyWithProgressCopiesAllBytes() throws IOException {
		byte[] data = new byte[300_000];
		new java.util.Random(1).nextBytes(data);
		Path src = Files.write(tmp.resolve("src.db"), data);
		int[] worked = { 0 };
		// The "new" folder does not exist yet, so the copy must create it.
		FileCopyUtil.copyFiles(src, tmp.resolve("new/dst.db"), new NullProgressMonitor() {
			@Override public void worked(int work) { worked[0] += work; }
		});
		assertArrayEquals(data, Files.readAllBytes(tmp.resolve("new/dst.db")));
		// 300000 / 1024 is 292 in integer division, so the 304-byte remainder adds no work unit.
		assertEquals(300_000 / 1024, worked[0]);
	}

	@Test
	void cancelledCopyLeavesNoFile() throws IOException {
		Path src = Files.write(tmp.resolve("src.db"), new byte[200_000]);
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		// The monitor is cancelled before the copy starts, so the call must throw and leave no
		// file behind.
		assertThrows(RuntimeException.class, () -> FileCopyUtil.copyFiles(src, tmp.resolve("dst.db"), monitor));
		assertFalse(Files.exists(tmp.resolve("dst.db")));
	}
}
