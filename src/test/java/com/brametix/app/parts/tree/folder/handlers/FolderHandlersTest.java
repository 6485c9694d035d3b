/*
 * Exercises the folder popup handlers against a real data folder in a JUnit temporary directory,
 * then checks both the folder database and the disk. Each handler's dialogs are answered by
 * replies queued through DialogAnswer before the handler runs. Root folders are only registered
 * and unregistered in the database, while sub-folders are created and renamed on disk. A delete
 * that cannot complete must leave both the folder and its record in place. Each test first points
 * the data folder at its own temp directory, so database rows do not carry over between tests.
 */
package com.brametix.app.parts.tree.folder.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.ui.DialogAnswer;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.DriveType;
import com.brametix.model.type.MediaType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The folder popup's handlers on a temporary data folder: register/unregister roots, create/rename on disk. */
class FolderHandlersTest {

	@TempDir
	Path tmp;

	final IEventBroker broker = UiTestSupport.proxy(IEventBroker.class, null);
	/**
	 * Parent shell for the confirmation, input and error dialogs the handlers open.
	 */
	final Shell shell = new Shell(Display.getDefault());

	static String label(String key) {
		return JFaceResources.getString(key);
	}

	@Test
	void addAndRemoveRootFolder() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		AMPropService.getInstance().setMediaType(MediaType.Movie);
		Path dir = Files.createDirectories(tmp.resolve("movies"));
		FolderAddHandler add = new FolderAddHandler();
		add.groupType = DriveType.General;
		// The assertion below compares against dir.toRealPath() rather than dir, so the stored
		// path is expected in resolved form, for example with a linked temp root followed.
		add.insertFolder(add.createMyFileFolder(dir.toFile()));
		List<MyFileFolder> roots = AMDB.getFolderDB().getMyFolderList("Movie");
		assertEquals(List.of(dir.toRealPath().toString()), roots.stream().map(MyFileFolder::getPath).toList());
		assertEquals("General", roots.get(0).getFolderGroup());

		FolderRemoveHandler remove = new FolderRemoveHandler();
		remove.eventBroker = broker;
		// Queued before removeFolder runs, so the confirmation that opens inside it is answered
		// with the localized Yes label.
		DialogAnswer.later(label(IDialogLabelKeys.YES_LABEL_KEY));
		remove.removeFolder(shell, roots);
		assertTrue(AMDB.getFolderDB().getMyFolderList().isEmpty());
		// Removing a root drops only the database record; the directory itself stays on disk.
		assertTrue(Files.isDirectory(dir));
	}

	@Test
	void createAndRenameSubFolder() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		MyFileFolder root = new MyFileFolder();
		root.setPath(Files.createDirectories(tmp.resolve("root")).toString());
		root.setType("Movie");
		FolderCreateHandler create = new FolderCreateHandler();
		create.eventBroker = broker;
		// The name is typed with spaces around it, yet the folder expected below is "new1", so the
		// create handler trims its input.
		DialogAnswer.later(label(IDialogLabelKeys.OK_LABEL_KEY), " new1 ");
		create.execute(shell, null, List.of(root));
		assertTrue(Files.isDirectory(tmp.resolve("root/new1")));

		MyFileFolder child = new MyFileFolder();
		child.setPath(tmp.resolve("root/new1").toString());
		// The child carries its root as parent, as a node below a root in the folder tree would.
		child.setParent(root);
		FolderNameChangeHandler rename = new FolderNameChangeHandler();
		rename.eventBroker = broker;
		DialogAnswer.later(label(IDialogLabelKeys.OK_LABEL_KEY), "new2");
		rename.execute(shell, null, List.of(child));
		assertTrue(Files.isDirectory(tmp.resolve("root/new2")) && !Files.exists(tmp.resolve("root/new1")));
	}

	@Test
	void deleteThatCannotTrashKeepsTheRecordAndTells() throws Exception {
		// Skipped when XDG_DATA_HOME is set: the failure below depends on the per-user data
		// location being derived from user.home alone.
		assumeTrue(System.getenv("XDG_DATA_HOME") == null);
		UiTestSupport.useDataFolder(tmp);
		MyFileFolder sub = new MyFileFolder();
		sub.setPath(Files.createDirectories(tmp.resolve("sub")).toString());
		sub.setType("Movie");
		AMDB.getFolderDB().insertFolder(sub);
		String home = System.getProperty("user.home");
		// user.home now names a regular file, so no directory can be created beneath it and the
		// move to the trash cannot succeed.
		System.setProperty("user.home", Files.createFile(tmp.resolve("file")).toString());
		List<String> shown = new ArrayList<>();
		// Records the title of every shell as it becomes visible, in order, so the test can tell
		// which dialogs appeared.
		Listener listener = e -> {
			if (e.widget instanceof Shell s) {
				shown.add(s.getText());
			}
		};
		Display.getDefault().addFilter(SWT.Show, listener);
		try {
			FolderDeleteHandler delete = new FolderDeleteHandler();
			delete.eventBroker = broker;
			// Two replies used in turn: Yes for the delete confirmation, then OK for the error box
			// that follows.
			DialogAnswer.buttons(label(IDialogLabelKeys.YES_LABEL_KEY), label(IDialogLabelKeys.OK_LABEL_KEY));
			delete.execute(shell, null, List.of(sub));
		} finally {
			System.setProperty("user.home", home);
			Display.getDefault().removeFilter(SWT.Show, listener);
		}
		// First the confirmation, titled with the escaped string, and then a box titled Error; no
		// other shell may appear.
		assertEquals(List.of("\uc8fc\uc758", "Error"), shown);
		assertTrue(Files.isDirectory(tmp.resolve("sub")));
		// The record is still stored, with its path unchanged.
		assertEquals(List.of(sub.getPath()), AMDB.getFolderDB().getMyFolderList().stream().map(MyFileFolder::getPath).toList());
	}
}
