package com.brametix.app.e4.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.web.service.AMWebService;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/** Closing the main window saves its size for the next start and stops the local web server. */
class QuitHandlerAddonTest {

	@TempDir
	Path tmp;

	@Test
	void closingTheMainWindowSavesItsSizeAndStopsTheServer() throws Exception {
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(Files.createDirectories(tmp.resolve("data")).toString());
		AMDB.getConnection(DBType.AMDB).schemaTableCheck();
		ConfigManager.instance().loadAppConfig();
		assertEquals(new Point(0, 0), ConfigManager.instance().appConfig().windowSize);

		QuitHandlerAddon addon = new QuitHandlerAddon();
		addon.shell = new Shell(Display.getDefault());
		AMWebService web = new AMWebService();
		web.serverStart(0);
		addon.webService = web;

		MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
		window.setElementId("com.brametix.app.window.main");
		window.setContext(EclipseContextFactory.create());
		window.setWidth(1280);
		window.setHeight(800);
		// the model event of the window getting its context installs the close handler
		Field f = QuitHandlerAddon.class.getDeclaredField("eventHandler");
		f.setAccessible(true);
		((EventHandler) f.get(addon)).handleEvent(new Event("org/eclipse/e4/ui/model/ui/Context/context/SET",
				Map.of(UIEvents.EventTags.ELEMENT, window, UIEvents.EventTags.TYPE, UIEvents.EventTypes.SET)));

		assertTrue(window.getContext().get(IWindowCloseHandler.class).close(window));
		assertFalse(web.isServerStarted());
		ConfigManager.instance().loadAppConfig(); // what the lifecycle reads at the next start
		assertEquals(new Point(1280, 800), ConfigManager.instance().appConfig().windowSize);
		addon.shell.dispose();
	}
}
