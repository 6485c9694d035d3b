package com.brametix.model.preferences;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings store: table MyConf(confName, confValue) of amrcpdb.db, read once into a cache.
 * setProp changes the cache only; save() writes the changed values. Until a data folder exists the
 * cache stays unloaded and changes wait for the first save that can reach the database.
 */
public class AMPropService {
	private static final Logger logger = LoggerFactory.getLogger(AMPropService.class);
	private static final Pattern SIZE = Pattern.compile("([0-9]{1,4})x([0-9]{1,4})");
	private static final AMPropService instance = new AMPropService();

	private final Map<String, String> values = new HashMap<>();
	private final Set<String> changed = new HashSet<>();
	private boolean loaded;
	private MediaType mediaType;

	public static AMPropService getInstance() {
		return instance;
	}

	/** The stored value, or the default of the type; never null. */
	public synchronized String getString(PropType type) {
		if (type == PropType.BRAMETIX_Data_Dir) {
			return AppUserHomeConfig.getInstance().getBrametixDataDirPath();
		}
		load();
		String value = values.get(type.getPropName());
		return value != null ? value : type.getDefaultValue();
	}

	/** -1 when unset or not a number. */
	public int getInt(PropType type) {
		try {
			return Integer.parseInt(getString(type).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** true for "true" and for "yes" (the yes/no combo values). */
	public boolean getBoolean(PropType type) {
		String value = getString(type).trim();
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	public synchronized void setProp(PropType type, String value) {
		if (value == null) value = "";
		if (type == PropType.BRAMETIX_Data_Dir) {
			AppUserHomeConfig.getInstance().setBrametixDataDirPath(value);
			return;
		}
		load();
		String name = type.getPropName();
		if (!value.equals(values.get(name))) {
			values.put(name, value);
			changed.add(name);
		}
	}

	public void setProp(PropType type, boolean value) {
		setProp(type, String.valueOf(value));
	}

	public void setProp(PropType type, long value) {
		setProp(type, String.valueOf(value));
	}

	public synchronized void setPropAndSave(PropType type, boolean value) {
		setProp(type, value);
		save();
	}

	public synchronized void setPropAndSave(PropType type, String value) {
		setProp(type, value);
		save();
	}

	/** Writes the changed values to MyConf. */
	public synchronized void save() {
		load();
		if (!loaded || changed.isEmpty()) return;
		try (SqlSession session = openSession()) {
			Connection conn = session.getConnection();
			try (PreparedStatement update = conn.prepareStatement("update MyConf set confValue = ? where confName = ?");
					PreparedStatement insert = conn.prepareStatement("insert into MyConf (confName, confValue) values (?, ?)")) {
				for (String name : changed) {
					update.setString(1, values.get(name));
					update.setString(2, name);
					if (update.executeUpdate() == 0) {
						insert.setString(1, name);
						insert.setString(2, values.get(name));
						insert.executeUpdate();
					}
				}
			}
			session.commit(true);
			changed.clear();
		} catch (Exception e) {
			logger.error("Settings save failed", e);
		}
	}

	/**
	 * Drops the cached value of a row deleted from MyConf directly (MyConf DAO deleteMyConf), so
	 * neither reads nor the next save() bring it back.
	 */
	public synchronized void clearCachedProp(PropType type) {
		values.remove(type.getPropName());
		changed.remove(type.getPropName());
	}

	/** Forgets the cache, unsaved changes included; the next read loads MyConf again. */
	public synchronized void reload() {
		values.clear();
		changed.clear();
		loaded = false;
		mediaType = null;
	}

	/** Deletes every stored setting (a Setting reset); defaults apply afterwards. */
	public synchronized void clearAll() {
		if (hasDataDir()) {
			try (SqlSession session = openSession()) {
				try (PreparedStatement ps = session.getConnection().prepareStatement("delete from MyConf")) {
					ps.executeUpdate();
				}
				session.commit(true);
			} catch (Exception e) {
				logger.error("Settings reset failed", e);
			}
		}
		reload();
	}

	/** The media type in use; it starts as the welcome media type and is not stored. */
	public synchronized MediaType getMediaType() {
		if (mediaType == null) {
			mediaType = valueOf(MediaType.class, getString(PropType.Welcome_MediaType), MediaType.Movie);
		}
		return mediaType;
	}

	public synchronized void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaDisplayType getMediaDisplayType() {
		return valueOf(MediaDisplayType.class, getString(PropType.Media_Display_Type), MediaDisplayType.Gallery);
	}

	public void setMediaDisplayType(MediaDisplayType type) {
		setProp(PropType.Media_Display_Type, type.name());
	}

	public boolean isImageFixWindow() {
		return getBoolean(PropType.Image_Fix_Window);
	}

	public void setImageFixWindow(boolean fixed) {
		setProp(PropType.Image_Fix_Window, fixed);
	}

	/** {width, height} of the gallery thumbnails of the media type. */
	public int[] getThumbSize(MediaType type) {
		PropType prop = type != null && type.name().startsWith("Adult") ? PropType.Adult_Thumb_Size : PropType.Movie_Thumb_Size;
		int[] size = parseSize(getString(prop));
		return size != null ? size : parseSize(prop.getDefaultValue());
	}

	public ImageViewType getImageViewType() {
		return valueOf(ImageViewType.class, getString(PropType.ImageView_Type), ImageViewType.Thumbnail);
	}

	public boolean isDarkTheme() {
		return "Dark".equals(getString(PropType.Theme));
	}

	public void setActivePerspective(String perspectiveId) {
		setProp(PropType.Active_Perspective, perspectiveId);
	}

	public String getActivePerspectiveID() {
		return getString(PropType.Active_Perspective);
	}

	/** {w, h} from a "WxH" text, or null. */
	public static int[] parseSize(String text) {
		Matcher m = SIZE.matcher(text == null ? "" : text);
		if (!m.find()) return null;
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
	}

	private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback) {
		try {
			return Enum.valueOf(type, name.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private void load() {
		if (loaded || !hasDataDir()) return;
		Map<String, String> stored = new HashMap<>();
		try (SqlSession session = openSession()) {
			try (PreparedStatement ps = session.getConnection().prepareStatement("select confName, confValue from MyConf");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String value = rs.getString(2);
					stored.put(rs.getString(1), value == null ? "" : value);
				}
			}
		} catch (Exception e) {
			logger.warn("Settings not loaded yet: " + e.getMessage());
			return;
		}
		// changes made before the first load win over the stored values
		for (String name : changed) {
			stored.put(name, values.get(name));
		}
		values.clear();
		values.putAll(stored);
		loaded = true;
	}

	private static boolean hasDataDir() {
		String dataDir = AppDirConfig.getInstance().getBRAMETIXDataDirPath();
		return dataDir != null && !dataDir.isEmpty() && new File(dataDir).isDirectory();
	}

	private static SqlSession openSession() {
		return AMDB.getConnection(DBType.AMDB).openSession();
	}
}
