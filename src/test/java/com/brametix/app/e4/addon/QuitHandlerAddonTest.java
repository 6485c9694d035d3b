/*
 * Checks that QuitHandlerAddon's shutdown saves the main window's size to the app config and stops
 * the local web server, whether it starts from the window's close handler or from QuitHandler.
 * Setup runs for each test. It points the data folder at a temporary directory and checks that the
 * freshly loaded config still has size (0, 0). It then gives the addon a real Shell and a started
 * AMWebService, and shapes a 1280×800 main window. Finally it feeds the addon's private event
 * handler a context SET event for that window, which installs an IWindowCloseHandler in the
 * window's context. Both tests then reload the config from disk and expect the saved size.
 */
package com.brametix.app.e4.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.app.handlers.QuitHandler;
import com.brametix.conf.ConfigManager;
import com.brametix.ui.DialogAnswer;
import com.brametix.web.service.AMWebService;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Closing the main window, or 파일 › 종료, saves its size for the next start and stops the local web
 * server.
 */
class QuitHandlerAddonTest {

	@TempDir
	Path tmp;

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh addon, server and
	 * window.
	 */
	final QuitHandlerAddon addon = new QuitHandlerAddon();
	final AMWebService web = new AMWebService();
	final MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();

	@BeforeEach
	void mainWindowWithTheAddon() throws Exception {
		UiTestSupport.useDataFolder(tmp);
		ConfigManager.instance().loadAppConfig();
		// Fixes the starting size at (0, 0), so a 1280×800 size read later can only come from the
		// shutdown.
		assertEquals(new Point(0, 0), ConfigManager.instance().appConfig().windowSize);

		addon.shell = new Shell(Display.getDefault());
		web.serverStart(0);
		addon.webService = web;

		// The id, the context and the size are all set before the event fires, because the close
		// handler is looked up in this context and the size is what gets saved.
		window.setElementId("com.brametix.app.window.main");
		window.setContext(EclipseContextFactory.create());
		window.setWidth(1280);
		window.setHeight(800);
		// the model event of the window getting its context installs the close handler
		Field f = QuitHandlerAddon.class.getDeclaredField("eventHandler");
		f.setAccessible(true);
		((EventHandler) f.get(addon)).handleEvent(new Event("org/eclipse/e4/ui/model/ui/Context/context/SET",
				Map.of(UIEvents.EventTags.ELEMENT, window, UIEvents.EventTags.TYPE, UIEvents.EventTypes.SET)));
	}

	@AfterEach
	void dispose() {
		addon.shell.dispose();
	}

	void assertShutdownRan() {
		assertFalse(web.isServerStarted());
		ConfigManager.instance().loadAppConfig(); // what the lifecycle reads at the next start
		assertEquals(new Point(1280, 800), ConfigManager.instance().appConfig().windowSize);
	}

	@Test
	void closingTheMainWindowSavesItsSizeAndStopsTheServer() {
		// A true result lets the window close, and the shutdown has already run by the time close
		// returns.
		assertTrue(window.getContext().get(IWindowCloseHandler.class).close(window));
		assertShutdownRan();
	}

	@Test
	void quitRunsTheShutdownBeforeTheWorkbenchClosesAndCancelLeavesItRunning() {
		List<String> calls = new ArrayList<>();
		// Records the name of every workbench call; calls.add returns true, which becomes the
		// result of close.
		IWorkbench workbench = UiTestSupport.proxy(IWorkbench.class, (p, m, a) -> calls.add(m.getName()));
		// With Cancel queued, no workbench method is called and the server keeps running.
		DialogAnswer.later(IDialogConstants.CANCEL_LABEL);
		new QuitHandler().execute(workbench, addon.shell, window);
		assertTrue(calls.isEmpty());
		assertTrue(web.isServerStarted());

		DialogAnswer.later(IDialogConstants.OK_LABEL);
		new QuitHandler().execute(workbench, addon.shell, window);
		// With OK queued, close is the only workbench call, and the size and server checks pass
		// too.
		assertEquals(List.of("close"), calls);
		assertShutdownRan();
	}
}
