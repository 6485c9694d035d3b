package com.brametix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;

public class FileUtil {
	private static final String[] COVER_EXTS = { "jpg", "jpeg", "png", "gif", "bmp" };
	/** The formats SWT's Image can load. */
	private static final Set<String> IMAGE_EXTS = Set.of("jpg", "jpeg", "png", "gif", "bmp", "ico", "tif", "tiff");
	private static final Set<String> SUBTITLE_EXTS = Set.of("smi", "srt", "ass", "ssa", "sub", "vtt", "idx");

	/** The root of the path, e.g. "C:\" on Windows; empty when the path has none. */
	public static String getDriveFromPath(String path) {
		Path root = Paths.get(path).getRoot();
		return root == null ? "" : root.toString();
	}

	/** An image with the media file's base name in the same folder, e.g. movie.jpg for movie.avi, or null. */
	public static String getExistImageFile(String mediaFilePath) {
		File media = new File(mediaFilePath);
		String base = getFileName(media.getName());
		for (String ext : COVER_EXTS) {
			File img = new File(media.getParentFile(), base + "." + ext);
			if (img.isFile()) return img.getAbsolutePath();
		}
		return null;
	}

	/** The last path or URL segment without its extension. */
	public static String getFileName(String pathOrUrl) {
		String name = lastSegment(pathOrUrl);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The extension of the last path or URL segment without the dot; empty when there is none. */
	public static String getFileExt(String pathOrUrl) {
		String name = lastSegment(pathOrUrl);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static String lastSegment(String pathOrUrl) {
		return pathOrUrl.substring(Math.max(pathOrUrl.lastIndexOf('/'), pathOrUrl.lastIndexOf('\\')) + 1);
	}

	/** The serial number of the volume holding the path as "XXXX-XXXX" (Windows), or null when unknown. */
	public static String getVolumeSN(String path) {
		try {
			Object vsn = Files.getFileStore(Paths.get(path)).getAttribute("volume:vsn");
			int sn = ((Number) vsn).intValue();
			return String.format("%04X-%04X", sn >>> 16, sn & 0xFFFF);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static boolean isImageFile(String fileName) {
		return IMAGE_EXTS.contains(getFileExt(fileName).toLowerCase(Locale.ROOT));
	}

	public static boolean isSubTitleFile(String path) {
		return SUBTITLE_EXTS.contains(getFileExt(path).toLowerCase(Locale.ROOT));
	}

	/**
	 * Moves a file or folder to the system trash (Windows recycle bin, macOS Trash); elsewhere to the
	 * user's freedesktop.org trash ($XDG_DATA_HOME/Trash or ~/.local/share/Trash).
	 */
	public static boolean trash(File file) throws IOException {
		com.sun.jna.platform.FileUtils fileUtils = com.sun.jna.platform.FileUtils.getInstance();
		if (fileUtils.hasTrash()) {
			fileUtils.moveToTrash(file);
			return true;
		}
		String dataHome = System.getenv("XDG_DATA_HOME");
		Path trash = Paths.get(dataHome != null && !dataHome.isEmpty() ? dataHome : System.getProperty("user.home") + "/.local/share", "Trash");
		Path files = Files.createDirectories(trash.resolve("files"));
		Path info = Files.createDirectories(trash.resolve("info"));
		String name = file.getName();
		for (int i = 2; Files.exists(files.resolve(name), LinkOption.NOFOLLOW_LINKS) || Files.exists(info.resolve(name + ".trashinfo")); i++) {
			name = file.getName() + "." + i;
		}
		String path = file.getAbsoluteFile().toPath().toUri().getRawPath().replaceAll("(.)/$", "$1");
		Path infoFile = Files.writeString(info.resolve(name + ".trashinfo"), "[Trash Info]\nPath=" + path
				+ "\nDeletionDate=" + DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(LocalDateTime.now()) + "\n", StandardOpenOption.CREATE_NEW);
		try {
			Files.move(file.toPath(), files.resolve(name));
		} catch (IOException e) {
			Files.delete(infoFile);
			throw e;
		}
		return true;
	}
}
