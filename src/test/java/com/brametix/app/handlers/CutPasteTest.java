/*
 * Checks that cutting a movie from a gallery and pasting it on another Movie folder moves the
 * files and updates the database row. Each test makes its own temporary data folder and source and
 * target directories, then inserts a MovieFile row through an AMDB session and commits it. It cuts
 * through CutHandler, using a gallery item whose data is the entity, then pastes through
 * PasteHandler onto a Movie MyFileFolder, with an OK answer queued. CutHandler.clipboardList is
 * static, so its contents carry from one step to the next. A successful paste leaves it empty, and
 * a failed move leaves the cut entry in it and the row unchanged.
 */
package com.brametix.app.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.ui.DialogAnswer;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cut a gallery movie (with its subtitle), paste it on another Movie folder: files and DB row move. */
class CutPasteTest {

	@TempDir
	Path tmp;

	@Test
	void cutThenPasteMovesFilesAndRow() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		// Each test gets its own temporary folder, so "from" and "to" are fresh in both tests.
		Path from = Files.createDirectories(tmp.resolve("from")), to = Files.createDirectories(tmp.resolve("to"));
		// The subtitle shares the movie's base name; b.mp4 is a second movie that must stay put.
		Path movie = Files.writeString(from.resolve("a.mp4"), "video"), srt = Files.writeString(from.resolve("a.srt"), "sub");
		Files.writeString(from.resolve("b.mp4"), "other");
		// Inserts with plain JDBC on the session's connection; the target folder is registered in
		// MyFolder as type Movie.
		try (SqlSession s = AMDB.getConnection(DBType.AMDB).openSession(); Statement st = s.getConnection().createStatement()) {
			st.executeUpdate("insert into MovieFile (filePath, folderPath, dirPath, mediaType) values ('" + movie + "', '" + from + "', '" + from
					+ "', 'Movie')");
			st.executeUpdate("insert into MyFolder (path, type) values ('" + to + "', 'Movie')");
			// MyBatis sessions opened this way do not auto-commit, so the commit is what makes the
			// rows visible to the handlers.
			s.getConnection().commit();
		}
		Shell shell = cut(movie);
		paste(shell, to);

		assertTrue(Files.exists(to.resolve("a.mp4")) && Files.exists(to.resolve("a.srt")) && Files.exists(from.resolve("b.mp4")));
		assertTrue(!Files.exists(movie) && !Files.exists(srt));
		try (SqlSession s = AMDB.getConnection(DBType.AMDB).openSession(); Statement st = s.getConnection().createStatement();
				ResultSet rs = st.executeQuery("select filePath, dirPath, folderPath from MovieFile")) {
			rs.next();
			// filePath becomes the target directory plus separator plus name, and dirPath and
			// folderPath both become the target directory.
			assertEquals(to + File.separator + "a.mp4", rs.getString(1));
			assertEquals(to.toString(), rs.getString(2));
			assertEquals(to.toString(), rs.getString(3));
		}
		assertTrue(CutHandler.clipboardList.isEmpty());
		shell.dispose();
	}

	@Test
	void failedMoveKeepsRowAndClipboard() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		Path from = Files.createDirectories(tmp.resolve("from")), to = Files.createDirectories(tmp.resolve("to"));
		Path movie = Files.writeString(from.resolve("a.mp4"), "video");
		try (SqlSession s = AMDB.getConnection(DBType.AMDB).openSession(); Statement st = s.getConnection().createStatement()) {
			// This row has no folderPath, and only filePath is checked afterwards.
			st.executeUpdate("insert into MovieFile (filePath, dirPath, mediaType) values ('" + movie + "', '" + from + "', 'Movie')");
			s.getConnection().commit();
		}
		Shell shell = cut(movie);
		Files.delete(movie); // the cut file is gone before the paste, so the move fails
		paste(shell, to);

		try (SqlSession s = AMDB.getConnection(DBType.AMDB).openSession(); Statement st = s.getConnection().createStatement();
				ResultSet rs = st.executeQuery("select filePath from MovieFile")) {
			assertEquals(movie.toString(), rs.getString(1));
		}
		// The failed paste keeps exactly one entry, the entity that was cut.
		assertEquals(1, CutHandler.clipboardList.size());
		shell.dispose();
	}

	/** Cuts the movie from a gallery item in a new shell, which is returned. */
	private static Shell cut(Path movie) {
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath(movie.toString());
		entity.setMediaType("Movie");
		Shell shell = new Shell(Display.getDefault());
		// The movie item sits under a group item of the gallery, and its data is the entity the
		// handler reads.
		GalleryItem item = new GalleryItem(new GalleryItem(new Gallery(shell, SWT.NONE), SWT.NONE), SWT.NONE);
		item.setData(entity);
		new CutHandler().execute(shell, null, new GalleryItem[] { item });
		return shell;
	}

	/** Pastes the clipboard on the Movie folder to, answering its message with OK. */
	private static void paste(Shell shell, Path to) {
		MyFileFolder target = new MyFileFolder();
		target.setPath(to.toString());
		target.setType("Movie");
		// Queued before execute so the answer is waiting when the handler's message appears.
		DialogAnswer.later(JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY));
		new PasteHandler().execute(shell, List.of(target));
	}
}
