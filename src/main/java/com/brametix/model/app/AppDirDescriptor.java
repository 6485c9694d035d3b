package com.brametix.model.app;

import com.brametix.config.AppDirConfig;

/** The application folders for the older code; the same folders as {@link AppDirConfig}. */
public class AppDirDescriptor {
	private static final AppDirDescriptor instance = new AppDirDescriptor();

	public static AppDirDescriptor getInstance() {
		return instance;
	}

	public String getAppInstallDirPath() {
		return AppDirConfig.getInstance().getAppInstallDirPath();
	}

	public String getDbsDirPath() {
		return AppDirConfig.getInstance().getDbsDirPath();
	}

	public String getExtDirPath() {
		return AppDirConfig.getInstance().getExtDirPath();
	}

	public String getLogDirPath() {
		return AppDirConfig.getInstance().getLogDirPath();
	}
}
