/*
 * Runs application startup as an E4 lifecycle handler. postContextCreate works through an ordered
 * sequence: an optional persisted-state reset, splash progress, native library paths, database
 * update and schema checks, data directory selection, web server start, optional login, TLS
 * defaults and an index check. It then subscribes a handler that, once startup completes, closes
 * the splash and triggers the media-type, web-entity and update checks. processAdditions styles
 * and places the main window, and appStartupComplete records the active perspective. Several steps
 * end the process with System.exit when a required choice is missing.
 */
package com.brametix.app.e4;

import com.brametix.app.dialog.BRAMETIXDataDirChoiceDialog;
import com.brametix.app.dialog.LoginDialog;
import com.brametix.app.dialog.SplashScreenDialog;
import com.brametix.app.e4.perspective.PerspectiveHelper;
import com.brametix.app.internal.AppMessages;
import com.brametix.app.update.UpdateCheckDialog;
import com.brametix.app.update.handler.DBUpdateHandler;
import com.brametix.core.e4.application.EclipseDispatcher;
import com.brametix.core.e4.event.MessageDispatcher;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.thirdparty.vlc.VLCLoader;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.web.service.IAMWebService;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.internal.workbench.swt.PartRenderingEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessRemovals;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AME4LifeCycle {
	
	private static final Logger logger = LoggerFactory.getLogger(AME4LifeCycle.class.getName());
	
	@PostConstruct
	private void postConstruct(final IEventBroker eventBroker, final IEclipseContext context) {
	}

	@PostContextCreate
	private void postContextCreate(final IEclipseContext context, final IEventBroker eventBroker, final IAMWebService webService) {
		
		try {
			// Runs before every other startup step; a failure is only printed so that startup
			// continues.
			checkForModelChanges();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		//스플레쉬 이미지 보여주기
		SplashScreenDialog scd = new SplashScreenDialog();
		// nbSteps matches the four setProgress calls below (check1 to check4).
		int nbSteps = 4;
		scd.open(nbSteps);
		
		scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check1);
		String brametixExtDirPath = AppDirDescriptor.getInstance().getExtDirPath();
		// jna.library.path is where JNA looks for native libraries, so it must be set before
		// VLCLoader.load runs in resourceCheck.
		System.setProperty("brametix.ext.dir", brametixExtDirPath);
		System.setProperty("jna.library.path", brametixExtDirPath);
		
		resourceCheck(brametixExtDirPath);
		
		try {
			// A failed database update is only logged, and the schema checks below still run.
			DBUpdateHandler.dbUpdateCheckAndComplete();
		} catch (Exception e) {
			logger.error(AppMessages.AME4LifeCycle_e_db_update + e.getMessage());
		}
		
		// Each connection is checked only while its schema check is not done. AMDB gets table,
		// column and index checks, while MediaDB gets only table and index checks.
		if(!AMDB.getConnection(IDBConnection.DBType.AMDB).isSchemaCheckDone()) {
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaTableCheck();
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaColumnCheck();
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaIndexCheck();
		}
		
		if(!AMDB.getConnection(IDBConnection.DBType.MediaDB).isSchemaCheckDone()) {
			AMDB.getConnection(IDBConnection.DBType.MediaDB).schemaTableCheck();
			AMDB.getConnection(IDBConnection.DBType.MediaDB).schemaIndexCheck();
		}
		
		// May block on a directory-choice dialog or end the process.
		brametixDataDirSetting();
		
		scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check2);
		
		scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check3);
		
		int webPortNo = AMPropService.getInstance().getInt(PropType.Web_Port);
		// Only a negative stored port falls back to 8887; zero or any positive value is passed on
		// as is.
		if(webPortNo < 0) {
			webPortNo = 8887;
		}
		webService.serverStart(webPortNo);
		
		boolean useLogin = AMPropService.getInstance().getBoolean(PropType.Use_Login);
		if(useLogin) {
			LoginDialog dlg = new LoginDialog();
			ContextInjectionFactory.inject(dlg, context);
			dlg.create();
			
			// Any result other than OK, such as cancelling, exits the process with status 0 before
			// the main window appears.
			if(dlg.open() != Window.OK) {
				System.exit(0);
			}
		}
		
		AppDescriptor.getInstance().bcStatusRefresh();
		
		scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check4);
		
		// Runs before the index check so that later HTTPS connections use the new default socket
		// factory.
		relaxSSLSecurityIfRequired();
		
		try {
			AMIndexService.getInstance().indexCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs when APP_STARTUP_COMPLETE is delivered: it closes the splash, sends the stored
		// media type, and then starts the web-entity refresh and the amsl call.
		EventHandler startupCompleteHandler = new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				scd.close();
				GUIHelper.syncExec(() -> {
				});
				
				MediaType mediaType = AMPropService.getInstance().getMediaType();
				// IEventBroker.send delivers synchronously, so media-type subscribers have run
				// before the refresh is queued.
				eventBroker.send("TOPIC_BRAMETIX/CHANGED_MediaType", mediaType);
				
				// Registers this handler object so that the @Subscribe method below receives
				// AppDescriptor events.
				AppDescriptor.getInstance().subscribe(this);
				GUIHelper.asyncExec(() -> {
					AppDescriptor.getInstance().webEntityRefresh();
				});
				
				AppDescriptor.getInstance().amsl();
			}
			
			@Subscribe
			public void appDescriptorChangeListener(AppDescriptor appDescriptor) {
				// Unsubscribes on the first event, so the update check happens at most once per
				// start.
				AppDescriptor.getInstance().unSubscribe(this);
				
				if(!appDescriptor.isAllLatest()) {
					// The update dialog opens asynchronously and only when some component is not
					// at its latest version; its errors are printed and not rethrown.
					GUIHelper.asyncExec(() -> {
						try {
							UpdateCheckDialog dlg = new UpdateCheckDialog(GUIHelper.getActiveShell(), false);
							dlg.open();	
						} catch(Exception e) {
							e.printStackTrace();
						}
					});
				}
			}
		};
		eventBroker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, startupCompleteHandler);
	}

	private void brametixDataDirSetting() {
		String dataDirPath = AMPropService.getInstance().getString(PropType.BRAMETIX_Data_Dir);
		boolean existDataDir = false;

		if (Utils.isNotEmpty(dataDirPath)) {
			File dir = new File(dataDirPath);
			if (dir.exists()) {
				existDataDir = true;
			}
		}

		// A missing setting or a path that no longer exists both lead to the dialog. An empty
		// choice informs the user and exits with status 0, while an exception from the dialog is
		// printed and falls through to the re-check below.
		if (!existDataDir) {
			try {
				BRAMETIXDataDirChoiceDialog dataDlg = new BRAMETIXDataDirChoiceDialog();
				String dataDir = dataDlg.open();

				if (Utils.isNotEmpty(dataDir)) {
					AMPropService.getInstance().setProp(PropType.BRAMETIX_Data_Dir, dataDir);
					// Waits briefly after storing the chosen directory before it is read back
					// below.
					Thread.sleep(100);
				} else {
					AMDialog.inform(AppMessages.AME4LifeCycle_exit, AppMessages.AME4LifeCycle_e_exit_msg_amrcpdatadir);
					System.exit(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Read again because the dialog branch may have failed to store a value; a still-empty
		// setting exits with status -1.
		String existDataDirPath = AMPropService.getInstance().getString(PropType.BRAMETIX_Data_Dir);
		if (Utils.isEmpty(existDataDirPath)) {
			AMDialog.error(AppMessages.AME4LifeCycle_error, AppMessages.AME4LifeCycle_e_amrcpdatadir);
			System.exit(-1);
		}

		// Auth info is loaded only after a data directory setting is confirmed.
		String authInfo = AMPropService.getInstance().getString(PropType.Auth_Info);
		AuthService.getInstance().changedAuthCode(authInfo);
		AuthService.getInstance().getAuthEntity();
	}

	/**
	 * Applies the theme CSS and sizes and centers the main window on the
	 * primary monitor before it is rendered.
	 */
	@SuppressWarnings("restriction")
	@ProcessAdditions
	private void processAdditions(final IEclipseContext context, MApplication app, final EModelService modelService, final EPartService partService,
			Display display) {
		
		// The application and the dispatcher are registered first, so later code can reach parts
		// and send messages through the E4 context.
		PartsHelper.setApplication(app);
		/* Register EclipseDispatcher for MessageBridge */
		MessageDispatcher.registerDispatcher(new EclipseDispatcher(context));

		String cssURI = "platform:/plugin/com.brametix.app/css/default.css";
		if(AMPropService.getInstance().isDarkTheme()) {
			cssURI = "platform:/plugin/com.brametix.app/css/dark.css";
		}

		context.set("applicationCSS", cssURI);
		PartRenderingEngine.initializeStyling(display, context);
		// Turns on dynamic CSS so that style changes can take effect at runtime.
		System.setProperty("org.eclipse.e4.ui.css.dynamic", Boolean.TRUE.toString());
		
		//윈도 크기/위치 조정
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle monitorRect = monitor.getBounds();
		MTrimmedWindow window = (MTrimmedWindow)modelService.find("com.brametix.app.window.main", app);
		
		// Default size is 90% of the primary monitor; for example, 1920x1080 gives 1728x972.
		int windowx = monitorRect.width * 9 / 10;
		int windowy = monitorRect.height * 9 / 10;
		
		String windowSizeStr = AMPropService.getInstance().getString(PropType.Window_Size);
		// find() takes the first run of 1–4 digits, "x", 1–4 digits anywhere in the text. For
		// example, "1280x800" gives 1280 by 800; without a match the 90% defaults stay.
		Pattern pattern = Pattern.compile("[0-9]{1,4}(x)[0-9]{1,4}");
		Matcher matcher = pattern.matcher(windowSizeStr);
		if (matcher.find()) {
			windowSizeStr = matcher.group();
			String[] arr=windowSizeStr.split("x");
			windowx = Integer.parseInt(arr[0]);
			windowy = Integer.parseInt(arr[1]);
		}
		
		// Centres on the monitor: (1920 − 1280) / 2 = 320 and (1080 − 800) / 2 = 140. A window
		// larger than the monitor gets a negative offset.
		int x = monitorRect.x + (monitorRect.width - windowx)/2;
		int y = monitorRect.y + (monitorRect.height - windowy)/2;
		window.setWidth(windowx);
		window.setHeight(windowy); 
		window.setX(x);
		window.setY(y);
		
		String version = AppDescriptor.getInstance().getAppPlainVersion();
		window.setLabel("AM RCP v" + version);
		
	}
	
	@Optional
	@Inject
	public void appStartupComplete(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event, MApplication application, EModelService modelService) {
		// The active perspective ID is stored only when one is found; the log line then shows
		// whatever ID is stored.
		MPerspective activePersp = PerspectiveHelper.getActivePerspective(application, modelService);
		if(activePersp != null) {
			AMPropService.getInstance().setActivePerspective(activePersp.getElementId());
		}
		
		logger.debug("ActivePerspectiveID:" + AMPropService.getInstance().getActivePerspectiveID());
	}

	@ProcessRemovals
	void processRemovals(IEclipseContext workbenchContext, MApplication application, EModelService service, EPartService partService) {
	}
	
	@PreSave
	public void shutdown() {
	}
	
	private void initSLF4J() {
	}
	
	private void relaxSSLSecurityIfRequired() {
		try {
			// Limits https.protocols to TLS 1.0–1.2 and installs a TLSv1.2 context. Its null key
			// and trust managers mean the JSSE defaults.
			System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
			SSLContext context = SSLContext.getInstance("TLSv1.2");
	        context.init(null, null, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(
	            context.getSocketFactory());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}
	}
	
	private void resourceCheck(String brametixExtDirPath) {
		//VLC
		VLCLoader.load();
	}
	
	private void checkForModelChanges() {
		// When the flag is set, clearPersistedState makes the workbench drop its saved model state
		// and the bundle version is recorded. setPropAndSave then clears the flag so that the
		// reset applies to one start only.
		boolean clearPersistedState = AMPropService.getInstance().getBoolean(PropType.ClearPersistedState);
		if(clearPersistedState) {
			System.setProperty("clearPersistedState", Boolean.TRUE.toString());
			Version programVersion = FrameworkUtil.getBundle(getClass()).getVersion();
			AMPropService.getInstance().setProp(PropType.Version, programVersion.toString());
			AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, false);
		}
	}
	
}
