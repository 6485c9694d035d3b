package com.brametix.model.app;

/**
 * The update server's answer (JSON, read with Gson by field name): the latest versions and the
 * addresses of the media DB zip, the version history page, the extension module zips and the p2
 * update site. A field the server leaves out stays null.
 */
public class WebEntity {
	private String versionApp;
	private String versionDbs;
	private String dbsFileName;
	private String dbsFileUrl;
	private String urlVersionHistory;
	private String urlOpenCV;
	private String urlFFMpeg;
	private String urlUpdateRepository;

	public String getVersionApp() {
		return versionApp;
	}

	public String getVersionDbs() {
		return versionDbs;
	}

	public String getDbsFileName() {
		return dbsFileName;
	}

	public String getDbsFileUrl() {
		return dbsFileUrl;
	}

	public String getUrlVersionHistory() {
		return urlVersionHistory;
	}

	public String getUrlOpenCV() {
		return urlOpenCV;
	}

	public String getUrlFFMpeg() {
		return urlFFMpeg;
	}

	public String getUrlUpdateRepository() {
		return urlUpdateRepository;
	}
}
