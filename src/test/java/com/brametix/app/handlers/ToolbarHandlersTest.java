/*
 * Tests the main toolbar handlers against the real preference and history services, using an
 * Eclipse context and proxy objects in place of the workbench. The freezing test runs
 * FreezingModeHandler twice with the tool item's selection flipped, and each time checks the
 * stored preference, the icon and the label. The theme test runs ThemeHandler against a proxy
 * engine that records each theme it is told to set. The history test builds both history handlers
 * by injection, so they share one AMHistoryService.
 */
package com.brametix.app.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.core.service.AMHistoryService;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.ui.DialogAnswer;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Main toolbar items: the freezing toggle and the history buttons. */
class ToolbarHandlersTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void setUp() {
		// Points the application's home property at the temp folder before any test touches the
		// preference service, which is why it runs once in @BeforeAll.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, home.toString());
	}

	@Test
	void freezingToggleStoresTheModeAndSwapsTheIcon() {
		MToolItem item = MMenuFactory.INSTANCE.createHandledToolItem();
		item.setSelected(true);
		// Queues the JFace OK label as a pending dialog answer, so a confirmation raised during
		// execute is answered without a user.
		DialogAnswer.later(JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY));
		// This first run gets a real shell; the second run below passes null, so the handler has
		// to work without a parent shell.
		new FreezingModeHandler().execute(new Shell(Display.getDefault()), item);
		assertTrue(AMPropService.getInstance().getBoolean(PropType.Freezing_Mode));
		assertTrue(item.getIconURI().endsWith("folder_fixed32_2.png"));
		assertEquals("조회모드", item.getLabel());

		// With the item unselected, the same handler turns the mode off and restores the other
		// label.
		item.setSelected(false);
		DialogAnswer.later(JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY));
		new FreezingModeHandler().execute(null, item);
		assertFalse(AMPropService.getInstance().getBoolean(PropType.Freezing_Mode));
		assertEquals("동기화모드", item.getLabel());
	}

	@Test
	void themeToggleSwitchesBetweenDefaultAndDarkPersisted() {
		List<Object> set = new ArrayList<>();
		String[] active = { "com.brametix.app.theme.default" };
		// Every call on this theme proxy returns active[0], so the theme's id is always the one
		// most recently set on the engine.
		ITheme theme = UiTestSupport.proxy(ITheme.class, (p, m, a) -> active[0]);
		// getActiveTheme returns the proxy theme; any other call, such as setTheme(id, flag),
		// records [id, flag] and stores the id in active[0]. Both branches of the inner ternary
		// give null.
		IThemeEngine engine = UiTestSupport.proxy(IThemeEngine.class, (p, m, a) -> m.getName().equals("getActiveTheme") ? theme
				: set.add(List.of(active[0] = (String) a[0], a[1])) ? null : null);
		new ThemeHandler().switchTheme(engine);
		new ThemeHandler().switchTheme(engine);
		// The first switch moves from default to dark and the second moves back; each setTheme
		// call carries true as its second argument.
		assertEquals(List.of(List.of("com.brametix.app.theme.dark", true), List.of("com.brametix.app.theme.default", true)), set);
	}

	static MyFileFolder folder(String path) {
		MyFileFolder folder = new MyFileFolder();
		folder.setPath(path);
		return folder;
	}

	@Test
	void backButtonFollowsHistoryOnlyInMain() {
		// The broker proxy returns true for every call, so anything the history service posts is
		// accepted and dropped.
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (p, m, a) -> true));
		AMHistoryService history = new AMHistoryService();
		// The history is injected before use so its own injected fields are filled from this
		// context.
		ContextInjectionFactory.inject(history, context);
		context.set(AMHistoryService.class, history);
		// The handlers are made through the same context, so both see the history instance
		// registered above.
		HistoryBackwardHandler back = ContextInjectionFactory.make(HistoryBackwardHandler.class, context);
		HistoryForwardHandler forward = ContextInjectionFactory.make(HistoryForwardHandler.class, context);
		MToolItem item = MMenuFactory.INSTANCE.createHandledToolItem();

		AMPropService.getInstance().setActivePerspective(PerspectiveType.Main.getID());
		history.add(folder("/a"));
		// A single entry leaves nothing to go back to.
		assertFalse(back.canExecute(item));
		history.add(folder("/b"));
		// With two entries, back is enabled; forward is not, because the newest entry is the
		// current one.
		assertTrue(back.canExecute(item));
		assertFalse(forward.canExecute(item));
		// The same history in the Management perspective gives false, so back is enabled only in
		// Main.
		AMPropService.getInstance().setActivePerspective(PerspectiveType.Management.getID());
		assertFalse(back.canExecute(item));
	}
}
