package com.brametix.core.check;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Start-up state of the data folder. */
public class AppStatus {
	private static final AppStatus instance = new AppStatus();

	private boolean hasFolderGrantError;

	public static AppStatus getInstance() {
		return instance;
	}

	/**
	 * Checks that the data folder can be read and written. If not, grants read/write to the
	 * folder and everything in it and returns true; {@link #getHasFolderGrantError()} then tells
	 * whether access is still missing.
	 */
	public boolean checkAndGrantDataFolder() throws IOException {
		hasFolderGrantError = false;
		Path dir = new File(AppDirConfig.getInstance().getBRAMETIXDataDirPath()).toPath();
		if (isAccessible(dir)) return false;
		try (Stream<Path> paths = Files.walk(dir)) {
			paths.forEach(p -> {
				File f = p.toFile();
				f.setReadable(true, false);
				f.setWritable(true, false);
				if (f.isDirectory()) f.setExecutable(true, false);
			});
		}
		hasFolderGrantError = !isAccessible(dir);
		return true;
	}

	public boolean getHasFolderGrantError() {
		return hasFolderGrantError;
	}

	/** The folder, and every file in its dbs folder, can be read and written. */
	private static boolean isAccessible(Path dir) throws IOException {
		if (!Files.isDirectory(dir) || !Files.isReadable(dir) || !Files.isWritable(dir)) return false;
		try {
			Files.delete(Files.createTempFile(dir, "access", ".tmp"));
		} catch (IOException e) {
			return false;
		}
		Path dbs = dir.resolve("dbs");
		if (!Files.isDirectory(dbs)) return true;
		try (Stream<Path> files = Files.list(dbs)) {
			return files.allMatch(f -> Files.isReadable(f) && Files.isWritable(f));
		}
	}
}
