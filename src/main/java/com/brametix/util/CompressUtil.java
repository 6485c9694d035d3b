/*
 * Extracts a zip archive into a folder, creating directories as needed; decompress only turns its
 * two path strings into files and hands them to unzip.
 */
package com.brametix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CompressUtil {
	public static void decompress(String zipPath, String destDir) throws IOException {
		unzip(new File(zipPath), new File(destDir));
	}

	/** Extracts every entry into destDir, replacing existing files. */
	public static void unzip(File zip, File destDir) throws IOException {
		// The destination is made canonical and created up front, so each entry name such as
		// "a/b.txt" resolves against one fixed base, giving base/a/b.txt.
		Path base = destDir.getCanonicalFile().toPath();
		Files.createDirectories(base);
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path target = base.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				// Parent folders are created here as well because an archive need not list a
				// directory entry before the files inside it.
				Files.createDirectories(target.getParent());
				try (InputStream in = zipFile.getInputStream(entry)) {
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
