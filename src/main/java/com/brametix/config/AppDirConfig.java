package com.brametix.config;

import java.io.File;
import java.net.URL;

/**
 * The folders of the application. The data folder is chosen by the user and recorded in
 * {@link AppUserHomeConfig}; below it are dbs (amrcpdb.db, media.db), ext, temp, log and prop.
 */
public class AppDirConfig {
	private static final AppDirConfig instance = new AppDirConfig();

	public static AppDirConfig getInstance() {
		return instance;
	}

	public AppUserHomeConfig getUserHomeConfig() {
		return AppUserHomeConfig.getInstance();
	}

	public void saveUserHomeConfig() {
		AppUserHomeConfig.getInstance().save();
	}

	public String getBRAMETIXDataDirPath() {
		return AppUserHomeConfig.getInstance().getBrametixDataDirPath();
	}

	public void setBRAMETIXDataDirPath(String path) {
		AppUserHomeConfig.getInstance().setBrametixDataDirPath(path);
	}

	public String getDbsDirPath() {
		return dataSubDir("dbs");
	}

	public String getExtDirPath() {
		return dataSubDir("ext");
	}

	public String getTempDirPath() {
		return dataSubDir("temp");
	}

	public String getLogDirPath() {
		return dataSubDir("log");
	}

	/** The property folder of the data folder (removed by a Setting reset). */
	public String getPropDirPath() {
		return dataSubDir("prop");
	}

	/** The install folder (where brametix.ini is); the working directory outside Eclipse. */
	public String getAppInstallDirPath() {
		for (String key : new String[] { "eclipse.home.location", "osgi.install.area" }) {
			String location = System.getProperty(key);
			if (location != null && location.startsWith("file:")) {
				try {
					return new File(new URL(location).getPath()).getAbsolutePath();
				} catch (Exception e) {
					// try the next one
				}
			}
		}
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/** A folder below the data folder, created when the data folder exists. */
	private String dataSubDir(String name) {
		String dataDir = getBRAMETIXDataDirPath();
		if (dataDir == null || dataDir.isEmpty()) return name;
		File dir = new File(dataDir, name);
		if (new File(dataDir).isDirectory() && !dir.exists()) dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
