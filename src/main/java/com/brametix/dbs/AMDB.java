/*
 * Hands out one DBConnection per database type and one shared instance of each DAO class.
 * getConnection builds the file path from the current dbs folder and the type's file name, and it
 * reuses the cached connection only while that path stays the same. DAO code reaches the databases
 * through that connection. The connection map and the DAO fields are static, so all callers share
 * them.
 */
package com.brametix.dbs;

import com.brametix.config.AppDirConfig;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.dao.AMUserDB;
import com.brametix.dbs.dao.ActorDB;
import com.brametix.dbs.dao.ArtistDB;
import com.brametix.dbs.dao.CategoryDB;
import com.brametix.dbs.dao.DBManagement;
import com.brametix.dbs.dao.EntDB;
import com.brametix.dbs.dao.FavSiteDB;
import com.brametix.dbs.dao.FolderDB;
import com.brametix.dbs.dao.MediaDB;
import com.brametix.dbs.dao.MediaFileDB;
import com.brametix.dbs.dao.MovieFileDB;
import com.brametix.dbs.dao.MyConfDB;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Static access to the two databases (amrcpdb.db, media.db in the dbs folder) and their DAOs.
 */
public class AMDB {

	/**
	 * An EnumMap keyed by DBType holds at most one connection per type, so here at most two: AMDB
	 * and MediaDB.
	 */
	private static final Map<DBType, DBConnection> connections = new EnumMap<>(DBType.class);

	/**
	 * Each DAO is created once, when the class loads, and the getters below return that same
	 * object to every caller.
	 */
	private static final AMUserDB amUserDB = new AMUserDB();
	private static final FavSiteDB favSiteDB = new FavSiteDB();
	private static final ArtistDB artistDB = new ArtistDB();
	private static final EntDB entDB = new EntDB();
	private static final MediaDB mediaDB = new MediaDB();
	private static final MovieFileDB movieFileDB = new MovieFileDB();
	private static final ActorDB actorDB = new ActorDB();
	private static final CategoryDB categoryDB = new CategoryDB();
	private static final MediaFileDB mediaFileDB = new MediaFileDB();
	private static final FolderDB folderDB = new FolderDB();
	private static final MyConfDB myConfDB = new MyConfDB();
	private static final DBManagement dbManagement = new DBManagement();

	/** The connection of the file in the current dbs folder; a changed folder gives a new one. */
	public static synchronized IDBConnection getConnection(DBType type) {
		// The path is recomputed on every call, so a changed dbs folder takes effect on the next
		// call. For example, folder X and AMDB give X + separator + "amrcpdb.db".
		String path = AppDirConfig.getInstance().getDbsDirPath() + File.separator + type.getFileName();
		DBConnection conn = connections.get(type);
		// When the path differs, a new connection replaces the cached one in the map. The method
		// is synchronized, so two threads cannot both build a connection for the same type.
		if (conn == null || !conn.getDbFilePath().equals(path)) {
			conn = new DBConnection(type, path);
			connections.put(type, conn);
		}
		return conn;
	}

	public static AMUserDB getAMUserDB() {
		return amUserDB;
	}

	public static FavSiteDB getFavSiteDB() {
		return favSiteDB;
	}

	public static ArtistDB getArtistDB() {
		return artistDB;
	}

	public static EntDB getEntDB() {
		return entDB;
	}

	public static MediaDB getMediaDB() {
		return mediaDB;
	}

	public static MovieFileDB getMovieFileDB() {
		return movieFileDB;
	}

	public static ActorDB getActorDB() {
		return actorDB;
	}

	public static CategoryDB getCategoryDB() {
		return categoryDB;
	}

	public static MediaFileDB getMediaFileDB() {
		return mediaFileDB;
	}

	public static FolderDB getFolderDB() {
		return folderDB;
	}

	public static MyConfDB getMyConfDB() {
		return myConfDB;
	}

	public static DBManagement getDBManagement() {
		return dbManagement;
	}
}
