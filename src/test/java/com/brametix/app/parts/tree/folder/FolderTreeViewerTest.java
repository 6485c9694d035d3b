/*
 * Tests the Folder tab of FolderTreeViewer: root folders come from the folder database filtered by
 * media type, and their children are read from disk. The test registers one Movie root and one
 * Temp root, creates sub-folders on disk and injects the viewer with UiTestSupport proxies. It
 * checks the roots shown, the sorted children, and that a reload keeps the root expanded while
 * picking up a new folder.
 */
package com.brametix.app.parts.tree.folder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Folder tab: the media type's registered roots from the DB, their sub-folders from disk, kept open on reload. */
class FolderTreeViewerTest {

	@TempDir
	Path tmp;

	@Test
	void rootsFromDbAndSubFoldersFromDisk() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		for (String name : new String[] { "movies", "temp" }) {
			MyFileFolder folder = new MyFileFolder();
			folder.setPath(Files.createDirectories(tmp.resolve(name)).toString());
			// Two media types, so showing only the Movie root proves the filter works.
			folder.setType(name.equals("movies") ? "Movie" : "Temp");
			AMDB.getFolderDB().insertFolder(folder);
		}
		Files.createDirectories(tmp.resolve("movies/b"));
		// The nested "deep" folder gives "a" children of its own, but only the first level is
		// checked.
		Files.createDirectories(tmp.resolve("movies/a/deep"));
		Shell shell = new Shell(Display.getDefault());
		IEclipseContext context = EclipseContextFactory.create();
		context.set(EMenuService.class, UiTestSupport.proxy(EMenuService.class, null));
		context.set(IEventBroker.class, UiTestSupport.proxy(IEventBroker.class, null));
		context.set(IAMPartService.class, UiTestSupport.proxy(IAMPartService.class, null));
		context.set(ESelectionService.class, UiTestSupport.proxy(ESelectionService.class, null));
		// The viewer is built on a CTabFolder first and injected afterwards, which fills its
		// service fields from the context.
		FolderTreeViewer viewer = new FolderTreeViewer(new CTabFolder(shell, 0));
		ContextInjectionFactory.inject(viewer, context);

		viewer.refreshRootInput(MediaType.Movie);
		TreeItem[] roots = viewer.getTreeViewer().getTree().getItems();
		assertEquals(1, roots.length);
		assertEquals(tmp.resolve("movies").toString(), roots[0].getText());
		// Expanding one level creates the child items that the next assertion reads.
		viewer.getTreeViewer().expandToLevel(roots[0].getData(), 1);
		// The children are sorted by name, with "a" before "b" even though "b" was created first.
		assertArrayEquals(new String[] { "a", "b" }, texts(roots[0].getItems()));

		Files.createDirectories(tmp.resolve("movies/aa"));
		// The new folder "aa" sorts between "a" and "b", and the root stays expanded across the
		// reload.
		viewer.refreshRootInput(MediaType.Movie);
		TreeItem root = viewer.getTreeViewer().getTree().getItem(0);
		assertTrue(root.getExpanded());
		assertArrayEquals(new String[] { "a", "aa", "b" }, texts(root.getItems()));
		shell.dispose();
	}

	static String[] texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toArray(String[]::new);
	}
}
