/*
 * Keeps one shared set of config objects that mirror AMPropService settings. build() creates them
 * on the first getter call and keeps them until loaded is set back to null. saveBrametixConfig
 * compares the current field values with the snapshot in loaded and writes only the settings that
 * differ, so settings another writer stored under untouched keys are kept. loadAppConfig and
 * reloadBrametixConfig drop the snapshot so the next build reads the store again. Every build and
 * every save also creates the marker file when it is missing.
 */
package com.brametix.conf;

import com.brametix.conf.entity.AppConfig;
import com.brametix.conf.entity.ImageConfig;
import com.brametix.conf.entity.IndexConfig;
import com.brametix.conf.entity.MusicConfig;
import com.brametix.conf.entity.VideoConfig;
import com.brametix.conf.entity.WebConfig;
import com.brametix.config.AppDirConfig;
import com.brametix.model.app.PlatformRegistry;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings as config objects with public fields. Every field is a view of one
 * {@link AMPropService} setting (table MyConf): the objects are filled from it, and
 * saveBrametixConfig() writes back the fields that changed since then.
 * <p>
 * The config file ({@link #getBrametixConfigFilePath()}) only marks the stored settings as valid:
 * a Setting reset deletes it, and the next {@link #loadAppConfig()} then clears MyConf.
 */
public class ConfigManager {
	private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);
	private static final String CONFIG_FILE_NAME = "brametix-config.txt";
	/**
	 * Created eagerly; instance() always returns this one object.
	 */
	private static final ConfigManager instance = new ConfigManager();

	private AppConfig appConfig;
	private WebConfig webConfig;
	private IndexConfig indexConfig;
	private VideoConfig videoConfig;
	private ImageConfig imageConfig;
	private MusicConfig musicConfig;
	/** The setting values the objects were filled with, or last saved. */
	private Map<PropType, String> loaded;

	public static ConfigManager instance() {
		return instance;
	}

	/**
	 * Returns the live object. Edits to its fields stay in memory until saveBrametixConfig writes
	 * them.
	 */
	public synchronized AppConfig appConfig() {
		build();
		return appConfig;
	}

	public synchronized WebConfig webConfig() {
		build();
		return webConfig;
	}

	public synchronized IndexConfig indexConfig() {
		build();
		return indexConfig;
	}

	public synchronized VideoConfig videoConfig() {
		build();
		return videoConfig;
	}

	public synchronized ImageConfig imageConfig() {
		build();
		return imageConfig;
	}

	public synchronized MusicConfig musicConfig() {
		build();
		return musicConfig;
	}

	/** Writes the changed fields to the settings store. */
	public synchronized void saveBrametixConfig() {
		build();
		AMPropService props = AMPropService.getInstance();
		Map<PropType, String> current = fieldValues();
		for (Map.Entry<PropType, String> e : current.entrySet()) {
			// Objects.equals also covers null fields. For example, if pageSize changed from 20 to
			// 40, "40" differs from "20" and only Page_Size is written.
			if (!Objects.equals(e.getValue(), loaded.get(e.getKey()))) {
				props.setProp(e.getKey(), e.getValue());
			}
		}
		// save runs on the store even when no field differed.
		props.save();
		// The new values become the baseline, so a second save with no edits writes nothing.
		loaded = current;
		writeConfigFile();
	}

	/**
	 * Saves the fields changed here, then fills them all again from the store, where another
	 * writer (a preference page) may have stored settings since they were filled.
	 */
	public synchronized void reloadBrametixConfig() {
		// Saving first keeps edits made to the current objects from being lost when build replaces
		// them.
		saveBrametixConfig();
		// Clearing the snapshot makes build create new objects. References callers still hold to
		// the old objects are no longer updated.
		loaded = null;
		build();
	}

	/**
	 * Re-reads the settings from the store. When the config file is missing (a Setting reset
	 * deleted it), the stored settings are deleted first, so the defaults apply.
	 */
	public synchronized void loadAppConfig() {
		// The file's presence decides between re-reading and clearing the store. After clearAll,
		// build refills the objects and writeConfigFile creates the file again, so the reset
		// happens only once.
		if (new File(getBrametixConfigFilePath()).exists()) {
			AMPropService.getInstance().reload();
		} else {
			AMPropService.getInstance().clearAll();
		}
		loaded = null;
		build();
	}

	public String getBrametixConfigFilePath() {
		// The path is the prop directory from AppDirConfig plus the fixed file name.
		return AppDirConfig.getInstance().getPropDirPath() + File.separator + CONFIG_FILE_NAME;
	}

	public void setActivePerspective(String perspectiveId) {
		AMPropService.getInstance().setActivePerspective(perspectiveId);
	}

	public String getActivePerspective() {
		return AMPropService.getInstance().getActivePerspectiveID();
	}

	public MediaType getMediaType() {
		return AMPropService.getInstance().getMediaType();
	}

	private void build() {
		// The snapshot also serves as the built flag: while it is non-null, the objects are
		// current and nothing is rebuilt.
		if (loaded != null) return;
		AMPropService p = AMPropService.getInstance();

		appConfig = new AppConfig();
		appConfig.authInfo = p.getString(PropType.Auth_Info);
		appConfig.useLogin = p.getBoolean(PropType.Use_Login);
		// An empty or unparsable size becomes 0x0, which fieldValues writes back as the empty
		// string.
		appConfig.windowSize = toPoint(p.getString(PropType.Window_Size), new Point(0, 0));
		appConfig.appVersion = p.getString(PropType.Version);
		appConfig.dbVersion = p.getString(PropType.DB_Version);
		appConfig.clearPersistedState = p.getBoolean(PropType.ClearPersistedState);

		webConfig = new WebConfig();
		webConfig.webPort = p.getInt(PropType.Web_Port);

		indexConfig = new IndexConfig();
		indexConfig.versionLireIndex = p.getInt(PropType.IndexLire_Version);
		indexConfig.versionTimelineIndex = p.getInt(PropType.TimelineIndex_Version);
		indexConfig.versionAMDBIndex = p.getInt(PropType.AMDBIndex_Version);

		videoConfig = new VideoConfig();
		videoConfig.pageSize = p.getInt(PropType.Page_Size);
		videoConfig.showNetRate = p.getBoolean(PropType.Show_NetRate);
		videoConfig.showMyRate = p.getBoolean(PropType.Show_MyRate);
		videoConfig.showScreenSize = p.getBoolean(PropType.Show_ScreenSize);
		videoConfig.showCdNo = p.getBoolean(PropType.Show_CdNo);
		// Falls back to the parsed default of Actor_Size, and to null if the default does not
		// parse either.
		videoConfig.actorImageSize = toPoint(p.getString(PropType.Actor_Size), toPoint(PropType.Actor_Size.getDefaultValue(), null));
		videoConfig.entNameLang = toLanguage(p.getString(PropType.Lang_EntName));
		videoConfig.categoryLang = toLanguage(p.getString(PropType.Lang_Category));
		videoConfig.playerExternalPath = p.getString(PropType.Player_External_Path);

		imageConfig = new ImageConfig();
		imageConfig.pageSize = p.getInt(PropType.Image_Page_Size);
		imageConfig.categoryLang = toLanguage(p.getString(PropType.Image_Lang_Category));

		musicConfig = new MusicConfig();
		musicConfig.artistSize = toPoint(p.getString(PropType.Artist_Size), toPoint(PropType.Artist_Size.getDefaultValue(), null));
		musicConfig.entNameLang = toLanguage(p.getString(PropType.Music_Lang_EntName));

		// The snapshot is taken right after filling, so it reflects exactly what was read and is
		// the baseline for the next save.
		loaded = fieldValues();
		// Runs on every build, so a missing marker file is created as soon as the settings are
		// first read.
		writeConfigFile();
	}

	/** Every field as the text stored for its setting. */
	private Map<PropType, String> fieldValues() {
		Map<PropType, String> m = new EnumMap<>(PropType.class);
		m.put(PropType.Auth_Info, appConfig.authInfo);
		// Use_Login is written as yes or no, while the other booleans use String.valueOf and
		// become true or false.
		m.put(PropType.Use_Login, appConfig.useLogin ? "yes" : "no");
		Point size = appConfig.windowSize;
		// The size is written as "WxH", for example 1280x800; a null or non-positive size is
		// stored as the empty string.
		m.put(PropType.Window_Size, size != null && size.x > 0 && size.y > 0 ? size.x + "x" + size.y : "");
		m.put(PropType.Version, appConfig.appVersion);
		m.put(PropType.DB_Version, appConfig.dbVersion);
		m.put(PropType.ClearPersistedState, String.valueOf(appConfig.clearPersistedState));
		m.put(PropType.Web_Port, String.valueOf(webConfig.webPort));
		m.put(PropType.IndexLire_Version, String.valueOf(indexConfig.versionLireIndex));
		m.put(PropType.TimelineIndex_Version, String.valueOf(indexConfig.versionTimelineIndex));
		m.put(PropType.AMDBIndex_Version, String.valueOf(indexConfig.versionAMDBIndex));
		m.put(PropType.Page_Size, String.valueOf(videoConfig.pageSize));
		m.put(PropType.Show_NetRate, String.valueOf(videoConfig.showNetRate));
		m.put(PropType.Show_MyRate, String.valueOf(videoConfig.showMyRate));
		m.put(PropType.Show_ScreenSize, String.valueOf(videoConfig.showScreenSize));
		m.put(PropType.Show_CdNo, String.valueOf(videoConfig.showCdNo));
		m.put(PropType.Actor_Size, videoConfig.getActorImageSizeStr());
		m.put(PropType.Lang_EntName, code(videoConfig.entNameLang));
		m.put(PropType.Lang_Category, code(videoConfig.categoryLang));
		m.put(PropType.Player_External_Path, videoConfig.playerExternalPath);
		m.put(PropType.Image_Page_Size, String.valueOf(imageConfig.pageSize));
		m.put(PropType.Image_Lang_Category, code(imageConfig.categoryLang));
		m.put(PropType.Artist_Size, musicConfig.getArtistSizeStr());
		m.put(PropType.Music_Lang_EntName, code(musicConfig.entNameLang));
		return m;
	}

	private void writeConfigFile() {
		// No marker file is written while the data directory setting is still empty.
		if (AMPropService.getInstance().getString(PropType.BRAMETIX_Data_Dir).isEmpty()) return;
		File file = new File(getBrametixConfigFilePath());
		// An existing file is never overwritten, and nothing is written while the prop directory
		// does not exist.
		if (file.exists() || !file.getParentFile().isDirectory()) return;
		try {
			Files.writeString(file.toPath(), "Settings are kept in table MyConf of dbs/amrcpdb.db.\n"
					+ "Deleting this file resets them at the next load.\n", StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A failure is only logged; the settings themselves are already in the store.
			logger.error("Config file write failed: " + file, e);
		}
	}

	private static Point toPoint(String text, Point fallback) {
		// parseSize gives null on failure, otherwise two numbers used as x and y.
		int[] size = AMPropService.parseSize(text);
		return size != null ? new Point(size[0], size[1]) : fallback;
	}

	private static LanguageType toLanguage(String code) {
		return PlatformRegistry.getInstance().getPlatformLanguage(code);
	}

	private static String code(LanguageType language) {
		// A null language is stored as the empty string.
		return language == null ? "" : language.getCode();
	}
}
