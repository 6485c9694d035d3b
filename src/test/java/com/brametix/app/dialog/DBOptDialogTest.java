/*
 * Fills a temporary AMDB and MediaDB through plain JDBC, opens the maintenance dialog without
 * blocking and presses its buttons by label. Prompts raised by those buttons are handled by
 * answer, a display timer that re-arms itself every 200 ms and presses Yes or OK on any other
 * visible shell until the dialog closes. The first press copies media info from MediaDB into the
 * matching file row. The second press removes rows outside managed folders and shrinks the
 * oversized cover.
 */
package com.brametix.app.dialog;

import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.internal.AppMessages;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieFileEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DB maintenance dialog's buttons, each prompt answered Yes and each notice OK from a timer. */
class DBOptDialogTest {

	private final Display display = Display.getDefault();
	private DBOptDialog dialog;

	/**
	 * Binds the values to the ? marks in order, starting at parameter 1. It commits before the
	 * session closes, so the rows are stored by the time the dialog reads them.
	 */
	static void sql(DBType type, String sql, Object... values) throws Exception {
		try (SqlSession s = AMDB.getConnection(type).openSession(); PreparedStatement ps = s.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
			s.getConnection().commit();
		}
	}

	@Test
	void updateMediaInfoAndOptimise(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		Path managed = Files.createDirectories(tmp.resolve("managed"));
		String kept = Files.writeString(managed.resolve("ABC-001.mp4"), "video").toString();
		// Noise from a fixed seed compresses badly, so the PNG is large and the same on every run.
		// The assertion below checks that it exceeds the dialog's limit, so the shrink has work to
		// do.
		BufferedImage noise = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 600; x++) {
				noise.setRGB(x, y, random.nextInt(0xffffff));
			}
		}
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		ImageIO.write(noise, "png", cover);
		assertTrue(cover.size() > DBOptDialog.LIMIT_IMAGE_SIZE);

		sql(DBType.AMDB, "insert into MyFolder (path, type) values (?, 'Adult')", managed.toString());
		// The three file rows cover the optimisation's cases: an existing file under the managed
		// folder with the big cover, a missing file under the managed folder, and a file under a
		// folder that is not in MyFolder.
		String sqlFile = "insert into MovieFile (filePath, folderPath, partNo, mediaType, cover) values (?, ?, ?, 'Adult', ?)";
		sql(DBType.AMDB, sqlFile, kept, managed.toString(), "ABC-001", cover.toByteArray());
		sql(DBType.AMDB, sqlFile, managed.resolve("gone.mp4").toString(), managed.toString(), "GONE-01", null);
		sql(DBType.AMDB, sqlFile, "/unmanaged/OLD-004.mp4", "/unmanaged", "OLD-004", null);
		sql(DBType.MediaDB, "insert into Movie (partNo, title, maker, entName, videoLength) values ('ABC-001', 'Title', 'Maker', '[\"Jane\"]', '95')");

		Shell shell = new Shell(display);
		dialog = new DBOptDialog(shell);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Timers run only while an event loop dispatches, so this one fires inside the loop of the
		// prompt that press opens.
		display.timerExec(200, this::answer);
		press(AppMessages.DBOptDialog_media_info_update);
		MovieFileEntity file = AMDB.getMovieFileDB().getMovieFile(kept);
		assertEquals("Maker", file.getMaker());
		assertEquals("Title", file.getTitle());
		assertEquals("[\"Jane\"]", file.getEntName());
		assertEquals("95", file.getVideoLength());

		press(AppMessages.DBOptDialog_db_opt_execute);
		assertNull(AMDB.getMovieFileDB().getMovieFile("/unmanaged/OLD-004.mp4"), "file of an unmanaged folder removed");
		assertNotNull(AMDB.getMovieFileDB().getMovieFile(managed.resolve("gone.mp4").toString()), "managed folder's row kept");
		// The re-encoded cover must come out under half of the original byte count.
		assertTrue(AMDB.getMovieFileDB().getMovieFile(kept).getCover().length < cover.size() / 2, "cover shrunk");
		dialog.close();
		shell.dispose();
	}

	private void press(String label) {
		// notifyListeners runs the selection handlers directly, so press returns only after the
		// handler, and any prompt it opens, has finished.
		forEach(dialog.getShell(), b -> {
			if (label.equals(b.getText())) {
				b.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Presses Yes or OK on any other dialog, as long as the maintenance dialog is open. */
	private void answer() {
		// Once the dialog is closed the timer is not re-armed, which ends the chain.
		if (dialog.getShell() == null || dialog.getShell().isDisposed()) {
			return;
		}
		for (Shell s : display.getShells()) {
			if (s != dialog.getShell() && s.isVisible()) {
				forEach(s, b -> {
					// JFace stores a dialog button's id as an Integer in its data. Comparing from
					// the Integer side also copes with buttons whose data is null.
					if (Integer.valueOf(IDialogConstants.YES_ID).equals(b.getData()) || Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())) {
						b.notifyListeners(SWT.Selection, new Event());
					}
				});
			}
		}
		display.timerExec(200, this::answer);
	}

	private static void forEach(Composite parent, java.util.function.Consumer<Button> action) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button b) {
				action.accept(b);
			} else if (c instanceof Composite composite) {
				forEach(composite, action);
			}
		}
	}
}
