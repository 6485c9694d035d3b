/*
 * Finds the executable the desktop uses to open files of a given extension, returning "" whenever
 * nothing is found or any step throws. On Windows it asks shlwapi's AssocQueryString for the
 * executable. Elsewhere it maps the extension to a MIME type, asks xdg-mime for that type's
 * default desktop entry id, searches the XDG application directories for that entry and reads the
 * program from its Exec line. Nothing is kept between calls, and the shlwapi library is loaded on
 * each Windows lookup.
 */
package com.brametix.core.jna;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program the desktop opens files of an extension with. Windows: AssocQueryString
 * (ASSOCSTR_EXECUTABLE) of shlwapi. Elsewhere: the default application of the extension's MIME type
 * (xdg-mime) and the program of its desktop entry.
 */
public class WinJNAUtil {
	private static final Logger logger = LoggerFactory.getLogger(WinJNAUtil.class);

	/**
	 * Passed to AssocQueryString as its flags and as the kind of string asked for.
	 */
	private static final int ASSOCF_NONE = 0;
	private static final int ASSOCSTR_EXECUTABLE = 2;

	/**
	 * JNA maps this interface onto shlwapi; UNICODE_OPTIONS binds the wide-character variant and
	 * passes Java strings as wide strings.
	 */
	interface Shlwapi extends StdCallLibrary {
		int AssocQueryString(int flags, int str, String pszAssoc, String pszExtra, char[] pszOut, IntByReference pcchOut);
	}

	/** The program's path for the extension (without dot, e.g. "mp4"), or "" when there is none. */
	public static String getExtProgramPath(String ext) {
		try {
			return Platform.isWindows() ? windowsAssociation(ext) : desktopAssociation(ext);
		} catch (Throwable e) {
			logger.error("File association lookup failed: " + ext, e);
			return "";
		}
	}

	private static String windowsAssociation(String ext) {
		Shlwapi shlwapi = Native.load("shlwapi", Shlwapi.class, W32APIOptions.UNICODE_OPTIONS);
		char[] out = new char[1024];
		IntByReference length = new IntByReference(out.length);
		// The extension gets its dot here ("mp4" becomes ".mp4"); length carries the buffer size
		// in chars, and any nonzero result yields "".
		int hr = shlwapi.AssocQueryString(ASSOCF_NONE, ASSOCSTR_EXECUTABLE, "." + ext, null, out, length);
		// Native.toString stops at the first NUL char, dropping the unused rest of the 1024-char
		// buffer.
		return hr == 0 ? Native.toString(out) : "";
	}

	private static String desktopAssociation(String ext) throws Exception {
		String name = "file." + ext;
		// The name only needs to exist as a path string, not as a file; when probing gives null,
		// the JDK's name-based table is tried.
		String mimeType = Files.probeContentType(Path.of(name));
		if (mimeType == null) {
			mimeType = URLConnection.guessContentTypeFromName(name);
		}
		if (mimeType == null) {
			return "";
		}
		Process p;
		try {
			// Stderr is merged into stdout so one stream is read; error text then fails the
			// ".desktop" check below.
			p = new ProcessBuilder("xdg-mime", "query", "default", mimeType).redirectErrorStream(true).start();
		} catch (java.io.IOException e) {
			return ""; // no xdg-utils
		}
		if (!p.waitFor(5, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			return "";
		}
		// trim drops the trailing newline, e.g. "vlc.desktop\n" becomes "vlc.desktop".
		String desktopId = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (p.exitValue() != 0 || !desktopId.endsWith(".desktop")) {
			return "";
		}
		// The user directory is searched first, so a user entry shadows a system entry with the
		// same id.
		for (File dir : applicationDirs()) {
			File entry = new File(dir, desktopId);
			if (entry.isFile()) {
				return execProgram(entry);
			}
		}
		return "";
	}

	private static List<File> applicationDirs() {
		List<File> dirs = new ArrayList<>();
		String dataHome = System.getenv("XDG_DATA_HOME");
		dirs.add(new File(dataHome != null && !dataHome.isEmpty() ? dataHome
				: System.getProperty("user.home") + "/.local/share", "applications"));
		String dataDirs = System.getenv("XDG_DATA_DIRS");
		// With neither variable set this yields ~/.local/share/applications,
		// /usr/local/share/applications and /usr/share/applications, in that order.
		for (String dir : (dataDirs != null && !dataDirs.isEmpty() ? dataDirs : "/usr/local/share:/usr/share").split(":")) {
			dirs.add(new File(dir, "applications"));
		}
		return dirs;
	}

	/** The program of the entry's Exec line, resolved on PATH. */
	private static String execProgram(File desktopEntry) throws java.io.IOException {
		for (String line : Files.readAllLines(desktopEntry.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("Exec=")) {
				continue;
			}
			// For example, Exec="/opt/app/bin/app" %U gives "/opt/app/bin/app": the first
			// whitespace token with quotes removed.
			String program = line.substring(5).trim().split("\\s+")[0].replace("\"", "");
			if (new File(program).isAbsolute()) {
				return program;
			}
			// PATH directories are tried in order, and the first executable match wins.
			for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
				File file = new File(dir, program);
				if (file.canExecute()) {
					return file.getAbsolutePath();
				}
			}
			// Only the first Exec line is used; if its program is not found, the result is "".
			return "";
		}
		return "";
	}
}
