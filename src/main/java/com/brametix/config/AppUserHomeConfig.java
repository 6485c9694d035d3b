package com.brametix.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings needed before any database opens, kept in the user home: the data folder path and the
 * pending reset. The folder is ~/.brametix, or the value of the system property
 * {@value #HOME_PROPERTY}; the file is {@value #FILE_NAME} in it.
 */
public class AppUserHomeConfig {
	private static final Logger logger = LoggerFactory.getLogger(AppUserHomeConfig.class);

	public static final String HOME_PROPERTY = "brametix.home";
	static final String FILE_NAME = "brametix-home.properties";
	private static final String KEY_DATA_DIR = "brametixDataDir";
	private static final String KEY_INIT_TYPE = "initType";

	private static final AppUserHomeConfig instance = new AppUserHomeConfig();

	/** The reset to run at the next start; saved by {@link #save()}. */
	public InitType initType = InitType.None;
	private String brametixDataDirPath = "";

	private AppUserHomeConfig() {
		load();
	}

	public static AppUserHomeConfig getInstance() {
		return instance;
	}

	/** The user-home settings folder. */
	public String getEnvDirPath() {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.isBlank()) {
			home = System.getProperty("user.home") + File.separator + ".brametix";
		}
		return home;
	}

	/** Re-reads the file; a missing file gives the defaults. */
	public synchronized void load() {
		Properties props = new Properties();
		File file = new File(getEnvDirPath(), FILE_NAME);
		if (file.exists()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				props.load(in);
			} catch (IOException e) {
				logger.error("User home config read failed: " + file, e);
			}
		}
		brametixDataDirPath = props.getProperty(KEY_DATA_DIR, "");
		try {
			initType = InitType.valueOf(props.getProperty(KEY_INIT_TYPE, InitType.None.name()));
		} catch (IllegalArgumentException e) {
			initType = InitType.None;
		}
	}

	public synchronized void save() {
		Properties props = new Properties();
		props.setProperty(KEY_DATA_DIR, brametixDataDirPath);
		props.setProperty(KEY_INIT_TYPE, (initType == null ? InitType.None : initType).name());
		File file = new File(getEnvDirPath(), FILE_NAME);
		try {
			Files.createDirectories(file.getParentFile().toPath());
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				props.store(out, "BRAMETIX user home settings");
			}
		} catch (IOException e) {
			logger.error("User home config save failed: " + file, e);
		}
	}

	/** The name of the pending reset type. */
	public synchronized String getInitType() {
		return initType == null ? "" : initType.name();
	}

	public synchronized void setInitType(InitType type) {
		initType = type;
		save();
	}

	public synchronized String getBrametixDataDirPath() {
		return brametixDataDirPath;
	}

	/** Stores the path at once; "" clears it. */
	public synchronized void setBrametixDataDirPath(String path) {
		brametixDataDirPath = path == null ? "" : path;
		save();
	}
}
