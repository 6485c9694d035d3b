package com.brametix.model.app;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web entity fetched from the update server. The server's base address is the system property
 * {@value #URL_PROPERTY} (the settings database does not exist yet at first start); the document is
 * {@value #DOCUMENT} below it. Without the property or without an answer the descriptor is not
 * loaded and holds an empty entity.
 */
public class WebEntityDescriptor {
	private static final Logger logger = LoggerFactory.getLogger(WebEntityDescriptor.class);

	public static final String URL_PROPERTY = "brametix.update.url";
	static final String DOCUMENT = "webentity.json";
	private static final int TIMEOUT_MS = 5000;

	private static volatile WebEntityDescriptor instance = new WebEntityDescriptor(new WebEntity(), false);

	private final WebEntity webEntity;
	private final boolean successLoaded;

	private WebEntityDescriptor(WebEntity webEntity, boolean successLoaded) {
		this.webEntity = webEntity;
		this.successLoaded = successLoaded;
	}

	/** The last loaded descriptor (not loaded until a load succeeds). */
	public static WebEntityDescriptor getInstance() {
		return instance;
	}

	/** With reload, fetches the web entity again; a failed fetch leaves a not-loaded descriptor. */
	public static WebEntityDescriptor getInstance(boolean reload) {
		if (reload && load() == null) {
			instance = new WebEntityDescriptor(new WebEntity(), false);
		}
		return instance;
	}

	/** Fetches the web entity and makes it the current one; null (current one kept) on failure. */
	public static WebEntityDescriptor load() {
		String base = System.getProperty(URL_PROPERTY, "").trim();
		if (base.isEmpty()) {
			logger.info("No update server set (system property " + URL_PROPERTY + "): offline");
			return null;
		}
		try {
			URI uri = URI.create(base.endsWith("/") ? base : base + "/").resolve(DOCUMENT);
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				WebEntity entity = new Gson().fromJson(in, WebEntity.class);
				if (entity == null) throw new IllegalStateException("empty web entity");
				WebEntityDescriptor desc = new WebEntityDescriptor(entity, true);
				instance = desc;
				return desc;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			logger.warn("Web entity load failed: " + base, e);
			return null;
		}
	}

	public boolean isSuccessLoaded() {
		return successLoaded;
	}

	/** Never null: an empty entity when not loaded. */
	public WebEntity getWebEntity() {
		return webEntity;
	}

	public String getLatestAppVersion() {
		return webEntity.getVersionApp() == null ? "" : webEntity.getVersionApp();
	}

	public String getLatestDBVersion() {
		return webEntity.getVersionDbs() == null ? "" : webEntity.getVersionDbs();
	}
}
