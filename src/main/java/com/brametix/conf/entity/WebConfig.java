package com.brametix.conf.entity;

/** Local web server settings of ConfigManager. */
public class WebConfig {
	/** -1 when unset. */
	public int webPort = -1;
}
