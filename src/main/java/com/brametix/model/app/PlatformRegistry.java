package com.brametix.model.app;

import com.brametix.model.type.LanguageType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The UI language of the platform: the "-nl &lt;code&gt;" pair of brametix.ini in the install
 * folder, read by the launcher at start.
 */
public class PlatformRegistry {
	private static final String INI_FILE_NAME = "brametix.ini";
	private static final PlatformRegistry instance = new PlatformRegistry();

	public static PlatformRegistry getInstance() {
		return instance;
	}

	/** The language of brametix.ini, else of the running platform. */
	public LanguageType getLanguage() {
		String code = null;
		try {
			List<String> lines = Files.readAllLines(iniFile().toPath(), StandardCharsets.ISO_8859_1);
			int i = lines.indexOf("-nl");
			if (i >= 0 && i + 1 < lines.size()) code = lines.get(i + 1).trim();
		} catch (IOException e) {
			// no ini: the platform language
		}
		if (code == null || code.isEmpty()) code = System.getProperty("osgi.nl", Locale.getDefault().toString());
		return getPlatformLanguage(code);
	}

	/** The language of a code such as "ko" or "ko_KR"; the first language for an unknown or empty code. */
	public LanguageType getPlatformLanguage(String code) {
		if (code != null && !code.isBlank()) {
			String c = code.trim();
			for (LanguageType type : LanguageType.values()) {
				if (c.equals(type.getCode()) || c.startsWith(type.getCode() + "_")) return type;
			}
		}
		return LanguageType.values()[0];
	}

	/**
	 * Rewrites brametix.ini so that it starts with "-nl" and the code of the language; any other
	 * "-nl" pair is dropped. The previous file is kept as brametix.ini.bak. Takes effect at the next
	 * start.
	 */
	public void setPlatformLanguage(LanguageType language) throws IOException {
		File ini = iniFile();
		if (!ini.exists()) throw new FileNotFoundException(ini.getAbsolutePath());
		List<String> lines = Files.readAllLines(ini.toPath(), StandardCharsets.ISO_8859_1);
		List<String> out = new ArrayList<>();
		out.add("-nl");
		out.add(language.getCode());
		for (int i = 0; i < lines.size(); i++) {
			if ("-nl".equals(lines.get(i).trim())) {
				i++; // skip its value
				continue;
			}
			out.add(lines.get(i));
		}
		File bak = new File(ini.getParentFile(), INI_FILE_NAME + ".bak");
		Files.copy(ini.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(ini.toPath(), out, StandardCharsets.ISO_8859_1);
	}

	private File iniFile() {
		return new File(AppDirDescriptor.getInstance().getAppInstallDirPath(), INI_FILE_NAME);
	}
}
