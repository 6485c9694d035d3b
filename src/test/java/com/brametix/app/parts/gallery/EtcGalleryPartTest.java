/*
 * Checks that EtcGalleryPart, asked to compare one file's thumbnail, shows only the Adult files
 * whose thumbnails look alike. The database in a temp folder gets four Adult rows: a and b hold
 * the same random drawing at two sizes, c holds a different drawing, and d has no thumbnail. The
 * part is built through an Eclipse context inside a shell. After the comparison runs, the SWT
 * event loop is pumped until the gallery has items or 30 seconds pass. The test then checks the
 * matches, the progress label, and that a key press followed by a double-click opens a shell
 * titled with the item's cover URL.
 */
package com.brametix.app.parts.gallery;

import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieFileEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The similar-image gallery compares a file's thumbnail with every Adult file's. */
class EtcGalleryPartTest {

	/** A JPEG of random shapes (seed), drawn at w x h. */
	static byte[] thumb(long seed, int w, int h) throws Exception {
		// The picture is drawn on a 150x200 logical canvas scaled to w by h, so one seed gives the
		// same shapes at any size. For example, 120x160 scales by 0.8 on both axes.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.scale(w / 150.0, h / 200.0);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 200);
		// A fixed seed repeats the same 40 rectangles on every run; seed 1 is used for a and b,
		// seed 7 for c.
		Random r = new Random(seed);
		for (int i = 0; i < 40; i++) {
			g.setColor(new Color(r.nextInt(0xffffff)));
			// Each rectangle's top-left corner lies inside the 150x200 canvas, and each side is 10
			// to 49 units long.
			g.fillRect(r.nextInt(150), r.nextInt(200), 10 + r.nextInt(40), 10 + r.nextInt(40));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The image is encoded as JPEG, so the two sizes differ by compression as well as by
		// scale.
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}

	static void addFile(String name, byte[] thumb) throws Exception {
		// Inserts through the raw JDBC connection of a MyBatis session with mediaType fixed to
		// Adult. The stored filePath "/m/" + name is the key the test reads back later.
		try (SqlSession s = AMDB.getConnection(DBType.AMDB).openSession(); PreparedStatement ps = s.getConnection()
				.prepareStatement("insert into MovieFile (filePath, fileName, mediaType, thumb) values (?, ?, 'Adult', ?)")) {
			ps.setString(1, "/m/" + name);
			ps.setString(2, name);
			ps.setBytes(3, thumb);
			ps.executeUpdate();
			// Commits explicitly on the session's connection before the session and statement
			// close.
			s.getConnection().commit();
		}
	}

	/**
	 * Returns Boolean.TRUE for methods declared to return boolean and null for every other method.
	 */
	static <T> T stub(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null));
	}

	@Test
	void galleryShowsTheLookAlikeOnly(@TempDir Path tmp) throws Exception {
		// Runs before any AMDB access, so the inserts below go to this test's temp folder.
		UiTestSupport.useDataFolder(tmp);
		addFile("a.mp4", thumb(1, 150, 200));
		addFile("b.mp4", thumb(1, 120, 160));
		addFile("c.mp4", thumb(7, 150, 200));
		// A row with a null thumbnail; the progress assertion below shows it is still counted.
		addFile("d.mp4", null);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(MWindow.class, MBasicFactory.INSTANCE.createTrimmedWindow());
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		context.set(EMenuService.class, stub(EMenuService.class));
		context.set(ESelectionService.class, stub(ESelectionService.class));
		context.set(IAMPartService.class, stub(IAMPartService.class));
		// Forwards to the real Display, so work the part hands to syncExec or asyncExec runs on
		// the UI thread while the loop below pumps; showBusyWhile simply runs the task.
		context.set(UISynchronize.class, new UISynchronize() {
			@Override public void syncExec(Runnable r) { display.syncExec(r); }
			@Override public void asyncExec(Runnable r) { display.asyncExec(r); }
			@Override protected boolean isUIThread(Thread t) { return display.getThread() == t; }
			@Override protected void showBusyWhile(Runnable r) { r.run(); }
			@Override protected boolean dispatchEvents() { return display.readAndDispatch(); }
		});
		EtcGalleryPart part = ContextInjectionFactory.make(EtcGalleryPart.class, context);
		Gallery gallery = null;
		// Finds the Gallery among the shell's direct children; if several exist, the last one
		// wins.
		for (Control c : shell.getChildren()) {
			if (c instanceof Gallery g) {
				gallery = g;
			}
		}

		MovieFileEntity mine = AMDB.getMovieFileDB().getMovieFile("/m/a.mp4");
		part.imageCompare(mine);
		// When readAndDispatch has no event to handle, it returns false and the loop sleeps 20 ms
		// instead of spinning. The loop ends once the gallery has a top-level item or 30 seconds
		// pass.
		for (long end = System.currentTimeMillis() + 30000; gallery.getItems().length == 0 && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		List<String> found = new ArrayList<>();
		// The gallery's first top-level item is a group; its children are the matches, each
		// carrying its MovieFileEntity as data.
		for (GalleryItem item : gallery.getItems()[0].getItems()) {
			found.add(((MovieFileEntity) item.getData()).getFilePath());
		}
		// Only b matches: it is a scaled copy of a's drawing, c has different shapes, d has no
		// thumbnail, and a itself is left out.
		assertEquals(List.of("/m/b.mp4"), found);
		// The label counts the three other files, b, c and d, including d without a thumbnail.
		assertTrue(part.progressLbl.getText().startsWith("[4/3] "), "every other file counted, thumbnail or not");

		((MovieFileEntity) gallery.getItems()[0].getItems()[0].getData()).setCoverUrl("file:/no/cover.jpg");
		Event key = new Event();
		key.keyCode = SWT.ARROW_RIGHT;
		// A right-arrow key-down goes to the gallery before the double-click; the check passes
		// when any child shell of the test shell has the cover URL as its title.
		gallery.notifyListeners(SWT.KeyDown, key);
		gallery.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertTrue(Arrays.stream(shell.getShells()).anyMatch(s -> s.getText().equals("file:/no/cover.jpg")), "double-click opens the cover");
		shell.dispose();
	}
}
