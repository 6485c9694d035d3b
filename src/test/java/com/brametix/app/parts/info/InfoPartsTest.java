/*
 * Exercises two info parts created by hand, with their fields set directly or by reflection
 * instead of by injection. The find-media test switches the part's find flag and waits on the SWT
 * event loop for the preparing message in its browser. The folder test builds a fresh folder
 * database in a temp folder and registers one root folder. It then checks that InfoFolderPart
 * saves the sort number and type for that root, posts an event per edit through a recording
 * broker, and disables both combos for a sub-folder or when nothing is selected.
 */
package com.brametix.app.parts.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.parts.info.findmedia.InfoMediaFindPart;
import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.core.parts.AMPart;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.ui.DialogAnswer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The find-media part (stub search) and the deprecated folder info part's root-folder edits. */
class InfoPartsTest {

	@TempDir
	Path dataDir;
	/**
	 * JUnit creates a new instance for each test, so each test gets its own shell, disposed in
	 * close.
	 */
	final Shell shell = new Shell(Display.getDefault());
	final List<Object> posts = new ArrayList<>();
	/**
	 * Records the second argument of every broker call, which for post and send is the event data.
	 */
	final IEventBroker broker = (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IEventBroker.class }, (p, m, a) -> posts.add(a[1]));

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Looks the field up on the class that declares it, because getDeclaredField does not see
	 * fields inherited by a subclass.
	 */
	static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void findMediaShowsPreparingOnlyWhileOn() throws Exception {
		InfoMediaFindPart part = new InfoMediaFindPart();
		set(AMPart.class, part, "mPart", MBasicFactory.INSTANCE.createPart());
		part.postConstruct(shell);
		// The browser is declared in AbstractWebPart, so it is read from there.
		Field f = AbstractWebPart.class.getDeclaredField("browser");
		f.setAccessible(true);
		Browser browser = (Browser) f.get(part);
		MovieEntity movie = new MovieEntity();
		movie.setPartNo("ABC-123");

		// With find off, pumpUntil is expected to time out after 1 second and return false, so the
		// message never shows.
		part.setFindMedia(false);
		part.deliverSelectedEntity(List.of(movie));
		assertFalse(DialogAnswer.pumpUntil(() -> browser.getText().contains("준비중입니다."), 1000));
		part.setFindMedia(true);
		part.deliverSelectedEntity(List.of(movie));
		// With find on, the same message must appear within 10 seconds.
		assertTrue(DialogAnswer.pumpUntil(() -> browser.getText().contains("준비중입니다."), 10000));
	}

	@Test
	void folderInfoStoresTypeAndSortOfARootFolderOnly() throws Exception {
		// The home property, data folder and dbs folder are all set up before the first AMDB call,
		// so schemaTableCheck builds its tables inside the temp folder.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, dataDir.resolve("home").toString());
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(dataDir.toString());
		new File(AppDirConfig.getInstance().getDbsDirPath()).mkdirs();
		AMDB.getConnection(DBType.AMDB).schemaTableCheck();
		MyFileFolder root = new MyFileFolder();
		root.setPath(dataDir.toString());
		root.setType("Movie");
		AMDB.getFolderDB().insertFolder(root);
		MyFileFolder sub = new MyFileFolder();
		sub.setPath(dataDir.resolve("sub").toString());
		// The sub-folder points to root as its parent and is never inserted into the database.
		sub.setParent(root);

		InfoFolderPart part = new InfoFolderPart();
		MPart mPart = MBasicFactory.INSTANCE.createPart();
		part.mPart = mPart;
		part.eventBroker = broker;
		// The selection proxy returns root for every call, so the part starts out showing root.
		part.postConstruct(shell, (ESelectionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ESelectionService.class }, (p, m, a) -> root));
		assertEquals("폴더 정보", mPart.getLabel());
		assertEquals(root.getPath(), part.pathText.getText());
		// Each select fires a Selection event, so the sort number and then the type are saved one
		// after the other.
		select(part.sortNoCmb, "5");
		select(part.typeCmb, "TV");
		// Finding the folder under "TV" proves the type was saved; its sort number proves the
		// first edit was saved too.
		MyFileFolder stored = AMDB.getFolderDB().getMyFolderList("TV").get(0);
		assertEquals(5, stored.getSortNo());
		// One post per edit, and each carries the root folder.
		assertEquals(List.of(root, root), posts);

		// For the sub-folder both combos are disabled, and the type combo keeps showing TV.
		part.getEvent(sub);
		assertFalse(part.typeCmb.getEnabled() || part.sortNoCmb.getEnabled());
		assertEquals("TV", part.typeCmb.getText());

		InfoFolderPart empty = new InfoFolderPart();
		empty.mPart = mPart;
		// A selection service that returns null leaves the part with no folder, so both combos
		// must be disabled.
		empty.postConstruct(shell, (ESelectionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ESelectionService.class }, (p, m, a) -> null));
		assertFalse(empty.typeCmb.getEnabled() || empty.sortNoCmb.getEnabled(), "no folder to update yet");
	}

	static void select(Combo combo, String item) {
		// Combo.select does not fire listeners by itself, so the Selection event is sent by hand.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
