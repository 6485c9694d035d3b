package com.brametix.conf.entity;

import com.brametix.model.preferences.AMPropService;

import org.eclipse.swt.graphics.Point;

/** Application settings of ConfigManager. */
public class AppConfig {
	/** Licence code. */
	public String authInfo = "";
	public boolean useLogin;
	/** Saved main window size; (0,0) when none. */
	public Point windowSize = new Point(0, 0);
	public String appVersion = "";
	public String dbVersion = "";
	/** true: the next start clears the persisted e4 model. */
	public boolean clearPersistedState;

	public boolean isDarkTheme() {
		return AMPropService.getInstance().isDarkTheme();
	}
}
