/*
 * Checks DeleteEntityHandler and ImageCropDialog against SQLite databases in a temporary data
 * folder. One-time setup seeds amrcpdb.db with the actors Hong, Kim and Lee and a MovieFile row
 * whose entName is a JSON array of actor names, and seeds media.db with a second Lee. Each read or
 * write opens its own JDBC connection through the sql and one helpers, so every check sees what
 * the code under test has committed. The data folder is static and shared by both tests, and they
 * touch different actors (Hong and Kim, then Lee), so neither depends on the other's changes.
 */
package com.brametix.app.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.app.dialog.ImageCropDialog;
import com.brametix.config.AppDirConfig;
import com.brametix.entity.ActorEntity;
import com.brametix.ui.DialogAnswer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deleting actors (DeleteEntityHandler) and replacing an actor image (ImageCropDialog), on a temporary data folder. */
class ActorMaintenanceTest {

	@TempDir
	static Path dataDir;
	/**
	 * The databases directory with a trailing separator, so a file name can be appended directly.
	 */
	static String dbs;
	final List<Object> posts = new ArrayList<>();
	/**
	 * Keeps only the data argument of each post; every call returns true.
	 */
	final IEventBroker broker = UiTestSupport.proxy(IEventBroker.class, (p, m, a) -> {
				if (m.getName().equals("post")) {
					posts.add(a[1]);
				}
				return true;
			});
	final Shell shell = new Shell(Display.getDefault());

	@BeforeAll
	static void setUp() throws Exception {
		UiTestSupport.useDataFolder(dataDir);
		dbs = AppDirConfig.getInstance().getDbsDirPath() + File.separator;
		sql("amrcpdb.db", "insert into Actor(entId, entName) values (1, 'Hong'), (2, 'Kim'), (3, 'Lee')");
		sql("amrcpdb.db", "insert into MovieFile(filePath, partNo, entName) values ('/m/A-1.mp4', 'A-1', '[\"Hong\",\"Kim\"]')");
		sql("media.db", "insert into Actor(entId, entName) values (9, 'Lee')");
	}

	static void sql(String db, String sql) throws Exception {
		// Opens a fresh connection for each statement, and try-with-resources closes it even when
		// the update throws.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs + db); Statement st = c.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	static String one(String db, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs + db); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// Returns the first column of the first row, or null when there is no row, so
			// assertNull passes for a deleted record.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void deleteActorRemovesRecordAndNameFromFiles() throws Exception {
		DeleteEntityHandler handler = new DeleteEntityHandler();
		handler.eventBroker = broker;
		ActorEntity hong = new ActorEntity("Hong");
		hong.setEntId(1);
		String ok = JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY);
		// Queues two answers with JFace's OK label before the handler opens its dialogs.
		DialogAnswer.buttons(ok, ok);
		handler.execute(shell, List.of(hong), null);
		assertNull(one("amrcpdb.db", "select entName from Actor where entId = 1"));
		// Hong is removed from the array ["Hong","Kim"], leaving ["Kim"].
		assertEquals("[\"Kim\"]", one("amrcpdb.db", "select entName from MovieFile where partNo = 'A-1'"));
		// The deleted entity is the only thing posted.
		assertEquals(List.of(hong), posts);

		ActorEntity kim = new ActorEntity("Kim");
		kim.setEntId(2);
		DialogAnswer.buttons(ok, ok);
		// With "Entity" as the third argument, Kim's Actor row goes but the MovieFile array keeps
		// "Kim".
		handler.execute(shell, List.of(kim), "Entity");
		assertNull(one("amrcpdb.db", "select entName from Actor where entId = 2"));
		assertEquals("[\"Kim\"]", one("amrcpdb.db", "select entName from MovieFile where partNo = 'A-1'"));
	}

	@Test
	void applyingAnImageStoresTheActorThumbInBothDatabases() throws Exception {
		// A 300×400, 24-bit direct-colour image whose masks put red in the top byte; the loop
		// paints every pixel 0xFF0000.
		ImageData red = new ImageData(300, 400, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 400; y++) {
				red.setPixel(x, y, 0xFF0000);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { red };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes the image as PNG bytes, which is the input the crop dialog takes.
		loader.save(png, SWT.IMAGE_PNG);

		ImageCropDialog dialog = new ImageCropDialog(shell, png.toByteArray(), new ActorEntity("Lee"));
		// The answer is queued before open so it is waiting when the dialog shows.
		DialogAnswer.later("적용");
		dialog.open();
		// Lee exists in both databases, and the dialog must store a thumbnail in each.
		for (String db : new String[] { "amrcpdb.db", "media.db" }) {
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbs + db); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("select entImage from Actor where entName = 'Lee'")) {
				assertTrue(rs.next());
				byte[] stored = rs.getBytes(1);
				assertNotNull(stored, db);
				ImageData thumb = new ImageData(new ByteArrayInputStream(stored));
				// Reads the centre pixel through the palette; the range check accepts any strongly
				// red, low-green colour rather than an exact value.
				org.eclipse.swt.graphics.RGB rgb = thumb.palette.getRGB(thumb.getPixel(thumb.width / 2, thumb.height / 2));
				assertTrue(rgb.red > 200 && rgb.green < 50, db + " " + rgb);
			}
		}
	}
}
