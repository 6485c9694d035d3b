/*
 * Exercises the AMDB data-access objects on one temp data folder whose schemas are created once
 * for the whole class. Rows stay between tests. Each test therefore uses its own subfolder of D or
 * filters by path prefix. file() inserts MovieFile rows with direct SQL and fixed defaults. The
 * tests cover fav-site trees, movie and file updates, actors in both databases, folder path moves,
 * the admin user from stored login data, JSON repair and index rebuild, session use, and actor
 * import from an old database.
 */
package com.brametix.dbs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.helper.DBHelper;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AMDBTest {

	@TempDir
	static Path tmp;

	/**
	 * Base folder that every inserted file path starts with.
	 */
	static final String D = File.separator + "m";

	@BeforeAll
	static void setUp() throws Exception {
		DBTestSupport.useDataFolder(tmp);
		DBTestSupport.createSchema();
	}

	/**
	 * extra is "columns|values": "|" adds nothing, ", category|, 'c1, c2'" adds a category column
	 * and value. The -1 limit keeps a trailing empty value part; without it, splitting "|" leaves
	 * too few parts for index 1. Each row also gets folderPath D, the file's parent as dirPath,
	 * mediaType Adult, myRate 3, cover bytes 01 02 and entName ["A","B"] as JSON.
	 */
	static void file(String path, String partNo, String extra) throws Exception {
		DBTestSupport.sql(DBType.AMDB, "insert into MovieFile (filePath, folderPath, dirPath, partNo, mediaType, myRate, cover, entName"
				+ extra.split("\\|", -1)[0] + ") values ('" + path + "', '" + D + "', '" + new File(path).getParent() + "', '" + partNo
				+ "', 'Adult', 3, x'0102', '[\"A\",\"B\"]'" + extra.split("\\|", -1)[1] + ")");
	}

	@Test
	void favSiteTree() {
		// G is the root (parent 0), and S and site1 sit under it with site2 under S. The Adult
		// list is expected to hold one root with two children.
		FavSiteEntity group = fav(1, 0, "G", "");
		FavSiteEntity sub = fav(2, 1, "S", "");
		fav(3, 1, "site1", "http://a");
		fav(4, 2, "site2", "http://b");

		List<FavSiteEntity> roots = AMDB.getFavSiteDB().getFavSiteList(MediaType.Adult.name());
		assertEquals(1, roots.size());
		assertEquals(2, roots.get(0).getSubList().size());
		assertTrue(roots.get(0).isPersist());

		List<FavSiteEntity> sites = AMDB.getFavSiteDB().getAllSubFavSiteList(group);
		assertEquals(2, sites.size());
		sites.forEach(s -> assertNotNull(s.getParent()));

		sub.setFavName("S2");
		AMDB.getFavSiteDB().updateFavSite(sub);
		assertNotNull(AMDB.getFavSiteDB().getFavSiteFromNameUrl("S2", ""));
		// The lookup needs both name and URL to match, so a known name with another URL gives
		// null.
		assertNull(AMDB.getFavSiteDB().getFavSiteFromNameUrl("site1", "http://x"));

		AMDB.getFavSiteDB().deleteFavSite(group);
		assertTrue(AMDB.getFavSiteDB().getFavSiteList(MediaType.Adult.name()).isEmpty());
	}

	/**
	 * Fixed ids and parent ids make the tree shape independent of generated keys; the row is
	 * inserted at once.
	 */
	private static FavSiteEntity fav(long id, long parent, String name, String url) {
		FavSiteEntity e = new FavSiteEntity();
		e.setFavSiteId(id);
		e.setParentFavSiteId(parent);
		e.setFavName(name);
		e.setFavUrl(url);
		e.setFavType(MediaType.Adult.name());
		AMDB.getFavSiteDB().insertFavSite(e);
		return e;
	}

	/** DBOptDialog's media update and optimise, CutHandler's group list. */
	@Test
	void movieFileAndMediaDB() throws Exception {
		file(D + "/a/ABC-1-CD1.mp4", "ABC-1", "|");
		file(D + "/a/ABC-1-CD2.mp4", "ABC-1", "|");

		MovieEntity movie = new MovieEntity();
		// The movie's part number is "ABC-1~2". getMovie matches exactly, so "ABC-1" finds
		// nothing, while the LIKE pattern "ABC-1~%" finds it.
		movie.setPartNo("ABC-1~2");
		movie.setTitle("T");
		movie.setMaker("M");
		AMDB.getMediaDB().insertMovieDB(movie);
		assertNull(AMDB.getMediaDB().getMovie("ABC-1"));
		MovieEntity found = AMDB.getMediaDB().getMovieListByPartNoLike("ABC-1~%").get(0);
		assertEquals("T", found.getTitle());
		found.setCover(new byte[] { 9 });
		AMDB.getMediaDB().updateMovieDB(found);
		assertArrayEquals(new byte[] { 9 }, AMDB.getMediaDB().getMovie("ABC-1~2").getCover());

		List<MovieFileEntity> all = AMDB.getMovieFileDB().getMovieFileAll(MediaType.Adult);
		// Rows from other tests share the table, so only this test's /a/ files are kept.
		all.removeIf(f -> !f.getFilePath().startsWith(D + "/a/"));
		assertEquals(2, all.size());
		// The entName JSON from file() is decoded into a list.
		assertEquals(List.of("A", "B"), all.get(0).getEntNameList());

		found.setPartNo("ABC-1");
		found.setMyRate(5);
		// Renamed to ABC-1, the movie's info is copied to both CD files of that part number, so
		// CD2 gets maker M.
		AMDB.getMovieFileDB().updateMovieInfoByMovieEntity(found);
		assertEquals("M", AMDB.getMovieFileDB().getMovieFile(D + "/a/ABC-1-CD2.mp4").getMaker());

		MovieFileEntity opt = AMDB.getMovieFileDB().getMovieFileListForOptimize().stream()
				.filter(f -> f.getFilePath().startsWith(D + "/a/")).findFirst().get();
		// The optimise list carries the cover size (2 bytes from x'0102') but not the bytes, and
		// isExist is false because the paths are not on disk.
		assertEquals(2, opt.getCoverSize());
		assertNull(opt.getCover());
		assertFalse(opt.isExist());
		opt.setVolumeSN("VOL");
		AMDB.getMovieFileDB().updateMovieInfoByMovieFile(opt);
		MovieFileEntity db = AMDB.getMovieFileDB().getMovieFile(opt.getFilePath());
		assertEquals("VOL", db.getVolumeSN());
		// Updating from an entity with no cover bytes keeps the stored cover, and the rate 5 from
		// the step above remains.
		assertArrayEquals(new byte[] { 1, 2 }, db.getCover());
		assertEquals(5, db.getMyRate());

		// Both CD files share part number ABC-1 and form one group.
		assertEquals(2, AMDB.getMovieFileDB().getMovieFileGroupList(db).size());
		AMDB.getMovieFileDB().deleteMovieFile(db.getFilePath());
		assertNull(AMDB.getMovieFileDB().getMovieFile(db.getFilePath()));
	}

	@Test
	void actorsInBothDatabases() throws Exception {
		file(D + "/b/X.mp4", "X-1", "|");
		ActorEntity actor = new ActorEntity("B");
		actor.setEntImageUrl("http://img");
		// Inserted into MediaDB only, so the AMDB lookup finds nothing until the copy is inserted
		// there.
		AMDB.getActorDB().insertActor(actor, DBType.MediaDB);
		assertNull(AMDB.getActorDB().getActorByName("B", DBType.AMDB));
		ActorEntity copy = AMDB.getActorDB().getActorByName("B", DBType.MediaDB);
		AMDB.getActorDB().insertActor(copy, DBType.AMDB);

		copy.setEntImage(new byte[] { 5 });
		// Only the image changes; the URL copied from MediaDB stays.
		AMDB.getActorDB().updateActorImage(copy, DBType.AMDB);
		ActorEntity local = AMDB.getActorDB().getActorByName("B", DBType.AMDB);
		assertArrayEquals(new byte[] { 5 }, local.getEntImage());
		assertEquals("http://img", local.getEntImageUrl());

		AMDB.getActorDB().deleteActorById(local.getEntId(), DBType.AMDB);
		assertNull(AMDB.getActorDB().getActorByName("B", DBType.AMDB));
		AMDB.getActorDB().deleteActorFromMovieFile("B");
		// X.mp4 started with ["A","B"]; removing actor B from files leaves ["A"].
		assertEquals(List.of("A"), AMDB.getMovieFileDB().getMovieFile(D + "/b/X.mp4").getEntNameList());
	}

	/** Folder add/update/rename/remove and the paste move of a file. */
	@Test
	void foldersAndPaths() throws Exception {
		String root = D + "/f";
		MyFileFolder folder = new MyFileFolder();
		folder.setPath(root);
		folder.setType(MediaType.Movie.name());
		AMDB.getFolderDB().insertFolder(folder);
		folder.setSortNo(7);
		AMDB.getFolderDB().updateMyFolder(folder);
		assertEquals(7, AMDB.getFolderDB().getMyFolderList(MediaType.Movie.name()).get(0).getSortNo());
		assertTrue(AMDB.getFolderDB().getMyFolderList(MediaType.TV.name()).isEmpty());

		String sep = File.separator;
		// The file sits in root/old and is built with the platform separator, matching the paths
		// the folder methods compare.
		DBTestSupport.sql(DBType.AMDB, "insert into MovieFile (filePath, dirPath, folderPath) values ('" + root + sep + "old" + sep
				+ "x.mp4', '" + root + sep + "old', '" + root + "')");
		MyFileFolder sub = new MyFileFolder();
		sub.setPath(root + sep + "old");
		sub.setNewPath(root + sep + "new");
		// Moving old to new rewrites the file's path and dirPath to the new folder.
		AMDB.getFolderDB().updateMyFolderPath(sub);
		MovieFileEntity moved = AMDB.getMovieFileDB().getMovieFile(root + sep + "new" + sep + "x.mp4");
		assertNotNull(moved);
		assertEquals(root + sep + "new", DBTestSupport.one(DBType.AMDB, "select dirPath from MovieFile where filePath = '" + moved.getFilePath() + "'"));

		MediaFileEntity paste = new MediaFileEntity();
		paste.setFilePath(moved.getFilePath());
		paste.setNewFilePath(root + sep + "y.mp4");
		// Moving the file up one level makes root its dirPath.
		AMDB.getMediaFileDB().renameFilePath(paste);
		assertEquals(root, DBTestSupport.one(DBType.AMDB, "select dirPath from MovieFile where filePath = '" + root + sep + "y.mp4'"));

		AMDB.getFolderDB().deleteFolder(folder);
		assertTrue(AMDB.getFolderDB().getMyFolderList().isEmpty());
		// Deleting the folder also removes the file rows under it.
		assertNull(AMDB.getMovieFileDB().getMovieFile(root + sep + "y.mp4"));
	}

	/** Login registration gives the admin user; the ID/PW reset removes it, cache included. */
	@Test
	void adminUserFollowsStoredLogin() {
		assertNull(AMDB.getAMUserDB().getAdminAMUser());
		// No admin exists until User_ID and User_Pass are saved.
		AMPropService.getInstance().setProp(PropType.User_ID, "user1");
		AMPropService.getInstance().setProp(PropType.User_Pass, "pass1");
		AMPropService.getInstance().save();
		assertEquals("user1", AMDB.getAMUserDB().getAdminAMUser().getUserId());

		AMDB.getMyConfDB().deleteMyConf(PropType.User_ID, DBType.AMDB);
		AMDB.getMyConfDB().deleteMyConf(PropType.User_Pass, DBType.AMDB);
		assertNull(AMDB.getAMUserDB().getAdminAMUser());
		AMPropService.getInstance().reload();
		assertNull(AMDB.getAMUserDB().getAdminAMUser());
	}

	/** BRAMETIXUpgrade and DBOptDialog's JSON repair; DemonService's session use. */
	@Test
	void managementAndSession() throws Exception {
		file(D + "/j/J.mp4", "J-1", ", category|, 'c1, c2'");
		// entName and category hold plain comma lists here; amDBConvertJson is expected to rewrite
		// them as JSON lists.
		DBTestSupport.sql(DBType.AMDB, "update MovieFile set entName = 'P, Q' where filePath like '%J.mp4'");
		AMDB.getDBManagement().amDBConvertJson(new NullProgressMonitor());
		MovieFileEntity j = AMDB.getMovieFileDB().getMovieFile(D + "/j/J.mp4");
		assertEquals(List.of("P", "Q"), j.getEntNameList());
		assertEquals(List.of("c1", "c2"), j.getCategoryList());

		// One extra index is added and one expected index dropped; changeIndexFromXML must remove
		// the first and restore the second.
		DBTestSupport.sql(DBType.AMDB, "create index idx_old on MovieFile (title)");
		DBTestSupport.sql(DBType.AMDB, "drop index idx_MovieFile_partNo");
		AMDB.getDBManagement().changeIndexFromXML(new NullProgressMonitor());
		assertFalse(DBTestSupport.exists(DBType.AMDB, "index", "idx_old"));
		assertTrue(AMDB.getConnection(DBType.AMDB).isValidIndex());

		SqlSession session = AMDB.getConnection(DBType.AMDB).openSession();
		// The JDBC connection is closed before commit and close, and those two calls are expected
		// not to throw.
		session.getConnection().close();
		session.commit();
		session.close();
	}

	/** DBImportDialog: ratings and images of an old amrcpdb.db. */
	@Test
	void upgradeActorDB() throws Exception {
		File old = tmp.resolve("old.db").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + old); Statement st = c.createStatement()) {
			// A minimal old Actor table holding only the columns the import reads.
			st.executeUpdate("create table Actor (entId INTEGER PRIMARY KEY, entName TEXT, entImage BLOB, myRate INTEGER)");
			st.executeUpdate("insert into Actor (entName, entImage, myRate) values ('Old', x'07', 4)");
		}
		DBHelper.upgradeActorDB(old.getAbsolutePath());
		assertArrayEquals(new byte[] { 7 }, AMDB.getActorDB().getActorByName("Old", DBType.AMDB).getEntImage());
		// one() returns text, so the imported rate reads as "4".
		assertEquals("4", DBTestSupport.one(DBType.AMDB, "select myRate from Actor where entName = 'Old'"));
	}
}
