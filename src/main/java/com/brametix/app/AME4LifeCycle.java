/*
 * Drives application startup as an Eclipse 4 lifecycle hook. During context creation it opens a
 * splash dialog and runs an ordered chain of checks: data folder and its permissions, web entity
 * and connectivity, database, persisted-model reset, extension modules, webview, authentication,
 * web server, login, scheduler and indexer. Several of these failures end the process. During
 * model processing it picks the CSS theme, starts styling and sizes and centres the main window.
 * When the startup-complete event arrives it closes the splash kept in the shared field, stores
 * the active perspective and version, broadcasts the media type and may offer an update dialog.
 */
package com.brametix.app;

import com.brametix.app.checker.DBChecker;
import com.brametix.app.checker.IndexerChecker;
import com.brametix.app.checker.InitChecker;
import com.brametix.app.dialog.BRAMETIXDataDirChoiceDialog;
import com.brametix.app.dialog.LoginDialog;
import com.brametix.app.dialog.SplashScreenDialog;
import com.brametix.app.e4.perspective.PerspectiveHelper;
import com.brametix.app.internal.AppMessages;
import com.brametix.app.schedule.AMScheduler;
import com.brametix.app.update.UpdateCheckDialog;
import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.core.check.AppStatus;
import com.brametix.core.e4.application.EclipseDispatcher;
import com.brametix.core.e4.event.MessageDispatcher;
import com.brametix.core.jna.JNAHelper;
import com.brametix.core.service.PartsHelper;
import com.brametix.core.util.SWTBrowserRegistry;
import com.brametix.dbs.AMDB;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.entity.AMUser;
import com.brametix.ext.ExtModuleManager;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.NetworkUtil;
import com.brametix.util.Utils;
import com.brametix.web.service.AMWebService;
import com.brametix.web.service.IAMWebService;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.UUID;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.css.swt.theme.IThemeManager;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.osgi.service.event.Event;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AME4LifeCycle {
	private static final Logger logger = LoggerFactory.getLogger(AME4LifeCycle.class.getName());
	
	/**
	 * Opened in postContextCreate and closed only in appStartupComplete; the null check there
	 * covers an event that arrives without the splash having been created.
	 */
	private SplashScreenDialog scd;
	
	@PostConstruct
	private void postConstruct(IEventBroker eventBroker, IEclipseContext context) {
	}
	
	@PostContextCreate
	private void postContextCreate(IEclipseContext context, IEventBroker eventBroker, IAMWebService webService) {
		// JNA reads this property for native string conversion, so it is set before webViewCheck
		// calls into JNAHelper.
		System.setProperty("jna.encoding", "UTF-8");
		scd = new SplashScreenDialog();
		
		int nbSteps = 6;
    	scd.open(nbSteps);
    	
    	InitChecker.check(); 
    	
    	scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check1);

    	// Returns only a non-empty path or ends the process, so DBChecker further down always
    	// receives a usable directory string.
    	String dataDirPath = brametixDataDirSetting();
    	
    	try {
    		// True means permissions had to be changed; the separate error flag then tells whether
    		// that change failed, and only that case is shown to the user. An exception shows the
    		// same message, but startup continues either way.
    		boolean modifyGrant = AppStatus.getInstance().checkAndGrantDataFolder();
    		if(modifyGrant) {
    			logger.info("BRAMETIX Data 폴더의 접근 권한에 문제가 있어, 권한 부여 조치를 취했습니다.");
    			if(AppStatus.getInstance().getHasFolderGrantError()) {
    				AMDialog.error("BRAMETIX Data 폴더의 접근 권한 오류", "BRAMETIX Data로 지정된 폴더에 읽기/쓰기 권한에 문제가 있습니다.\n\n"
    						+"자동으로 권한을 접근 가능하도록 조치하는 중에 문제가 발생하였습니다.\n\n" 
    						+"환경설정에서 Data 폴더를 변경하든, 지정된 폴더의 권한을 접근가능하게 변경해주세요.");
    			}
    		}
    		else {
    			logger.info("BRAMETIX Data 폴더의 접근 권한 문제 없음 - Ok");
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    		logger.error("BRAMETIX Data 폴더의 권한 문제 조치중 오류 발생", e);
    		AMDialog.error("BRAMETIX Data 폴더의 접근 권한 오류", "BRAMETIX Data로 지정된 폴더에 읽기/쓰기 권한에 문제가 있습니다.\n\n"
    				+"자동으로 권한을 접근 가능하도록 조치하는 중에 문제가 발생하였습니다.\n\n" 
    				+"환경설정에서 Data 폴더를 변경하든, 지정된 폴더의 권한을 접근가능하게 변경해주세요.");
    	}

    	scd.setProgress("인터넷 상태를 확인합니다.");
    	// The load result recorded here decides both the offline handling just below and whether
    	// appStartupComplete offers an update.
    	WebEntityDescriptor.getInstance(true).getWebEntity();

    	if(!WebEntityDescriptor.getInstance().isSuccessLoaded()) {
    		System.err.println("Web Entity 로딩 실패");

    		// Without the web entity, startup goes on only if a local media.db already exists in
    		// the DBs directory. A first run with no such file exits with -1; otherwise the user
    		// only gets a warning.
    		String dbDirPath = AppDirConfig.getInstance().getDbsDirPath();
    		File mediaDBFile = new File(dbDirPath + File.separator + "media.db");

    		if(!mediaDBFile.exists()) {
    			AMDialog.error("인터넷 상태 확인 필요", "인터넷 연결을 확인하세요.\n"
    					+ "-처음 실행하거나 중요한 파일의 업데이트가 필요한 경우 인터넷 연결이 요구되어집니다.");
    			System.exit(-1);

    		} else {
    			AMDialog.error("인터넷 상태 오류", "원활한 사용을 위해, 인터넷 연결 상태를 확인해주세요.");
    		}
    	}

    	scd.setProgress("DB 상태를 확인합니다.");
    	DBChecker.check(dataDirPath);
    	
    	try {
    		// A failure while resetting the persisted model is logged and does not stop startup.
    		checkForModelChanges();
    	} catch (Exception e) {
    		logger.error("Check for model changes", e);
    	}
    	
    	scd.setProgress("확장 모듈 상태를 확인합니다.");
    	ExtModuleManager extChecker = new ExtModuleManager();

    	try {
    		// Any failure in the extension module check is reported as a connectivity problem and
    		// ends the process with -1.
    		extChecker.onAppStartCheck();

    	} catch (Exception e) {
    		logger.error("Ext module check error", e);
    		AMDialog.error("인터넷 상태 확인 필요", "인터넷 연결을 확인하세요.\n"
    				+ "-처음 실행하거나 중요한 파일의 업데이트가 필요한 경우 인터넷 연결이 요구되어집니다.");
    		System.exit(-1);
    	}
    	
    	webViewCheck();

    	scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check2);
    	// The stored auth code is handed to AuthService before the auth entity is fetched, so the
    	// fetch uses the configured code.
    	String authInfo = ConfigManager.instance().appConfig().authInfo;
    	AuthService.getInstance().changedAuthCode(authInfo);
    	AuthService.getInstance().getAuthEntity();
		
    	scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check3);
    	
    	int webPortNo = ConfigManager.instance().webConfig().webPort;
    	if(webPortNo < 0) webPortNo = AMWebService.DEFAULT_PORT;
    	
    	// The web server is started before the login dialog, so it is already running while the
    	// user signs in.
    	webService.serverStart();
    	
    	/*
    	 * Login check
    	 * */
    	boolean useLogin = ConfigManager.instance().appConfig().useLogin;
    	AMUser adminUser = AMDB.getAMUserDB().getAdminAMUser();
    	
    	// The dialog also appears when no admin user exists yet, even if login is disabled, so a
    	// first run always passes through it. Any result other than OK exits with status 0.
    	if(useLogin || adminUser == null) {
    		LoginDialog dlg = new LoginDialog();
    		// Fills the dialog's injected members from the workbench context; this has to happen
    		// before create() builds its controls.
    		ContextInjectionFactory.inject(dlg, context);
        	dlg.create();
        	
    		if (dlg.open() != Window.OK){
    			System.exit(0);
    			return;
    		} 
    	}
    	
    	NetworkUtil.relaxSSLSecurityIfRequired();

    	try {
    		// A scheduler failure is logged, and startup continues without it.
    		AMScheduler.getInstance().startPrepareSchedule();
    	 
    	} catch (SchedulerException e) {
    		e.printStackTrace();
    		logger.error("AMScheduler error ", e);
    	}
    	
    	scd.setProgress("Indexing status check ...");
    	IndexerChecker.check();

    	scd.setProgress(AppMessages.AME4LifeCycle_m_startup_check4);
	}
	
	/**
	 * If JNAHelper reports a webview location, the SWT browser is switched to Edge; otherwise the
	 * extension manager checks for a webview and loads one.
	 */
	private void webViewCheck() {
		String webviewLoc = JNAHelper.getWebviewLocation();

    	logger.debug("Webview Location : " + webviewLoc);

    	if(Utils.isNotEmpty(webviewLoc)) {
    		SWTBrowserRegistry.useEdgeBrowser();

    	} else{
    		ExtModuleManager.webViewCheckAndLoad();
    	}
	}
	
	/**
	 * Uses the configured path when it is non-empty and exists on disk; otherwise the user chooses
	 * a folder, and an empty choice exits with 0. The path is then read back from AppDirConfig
	 * rather than taken from the dialog, and an empty value there exits with -1. Example: the
	 * configured folder was deleted, the user picks another, it is stored and then re-read.
	 */
	private String brametixDataDirSetting() {
		String dataDirPath = AppDirConfig.getInstance().getBRAMETIXDataDirPath();
    	boolean existDataDir = false;
    	
    	if(Utils.isNotEmpty(dataDirPath)) {
    		File dir = new File(dataDirPath);
    		if(dir.exists()) existDataDir = true;
    	}
    	
    	logger.debug("유효한 BRAMETIX Data Dir 확인 : " + dataDirPath);
    	
    	if(!existDataDir) { // 기존 BRAMETIX Data Dir 유효 확인이 안되었다면
    		BRAMETIXDataDirChoiceDialog dataDlg;
			try {
				dataDlg = new BRAMETIXDataDirChoiceDialog();
				dataDirPath = dataDlg.open();
				if(Utils.isNotEmpty(dataDirPath)) {
	    			AppDirConfig.getInstance().setBRAMETIXDataDirPath(dataDirPath);
	    			Thread.sleep(200);
				
	    		} else {
	    			AMDialog.inform(AppMessages.AME4LifeCycle_exit, AppMessages.AME4LifeCycle_e_exit_msg_amrcpdatadir);
	    			System.exit(0);
	    		}
			} catch (Exception e) {
				// Dialog errors are only logged; the re-read below still catches a path that was
				// never set.
				logger.error("brametixDataDirSetting error", e);
			}
    	}
    	
    	dataDirPath = AppDirConfig.getInstance().getBRAMETIXDataDirPath();
    	if(Utils.isEmpty(dataDirPath)) {
    		AMDialog.error(AppMessages.AME4LifeCycle_error, AppMessages.AME4LifeCycle_e_amrcpdatadir);
    		System.exit(-1);
    	}
    	
    	return dataDirPath;
	}
	
	@ProcessAdditions
	private void processAdditions(IEclipseContext context, MApplication app, EModelService modelService, 
			EPartService partService, Display display) {
		// The chosen CSS URI is placed in the context under "applicationCSS" before
		// initializeStyling, which reads it from that context.
		boolean isDarkTheme = ConfigManager.instance().appConfig().isDarkTheme();
		String cssURI = AMConstants.THEME_FILE_DEFAULT;
    	if(isDarkTheme) {
    		cssURI = AMConstants.THEME_FILE_DARK;
    	}
    	context.set("applicationCSS", cssURI);
		
		PartRenderingEngine.initializeStyling(display, context);

		// The workbench's theme engine is made here, so the stored theme is kept in it before the
		// workbench restores the kept one.
		context.get(IThemeManager.class).getEngineForDisplay(display);
		ThemeUtil.setupTheme(display.getActiveShell(), isDarkTheme);
		
		
		System.setProperty("org.eclipse.e4.ui.css.dynamic",	Boolean.TRUE.toString());
		
		PartsHelper.setApplication(app);
		
		// Binds the application message dispatcher to this workbench context so that later
		// messages can reach Eclipse services.
		MessageDispatcher.registerDispatcher(new EclipseDispatcher(context));

		Monitor monitor = display.getPrimaryMonitor();
		Rectangle monitorRect = monitor.getBounds();
		
		MTrimmedWindow window = (MTrimmedWindow) modelService.find("com.brametix.app.window.main", app);
		// The default is 90% of the primary monitor, and a stored size replaces it only when both
		// dimensions are positive. Example: a 1920x1080 monitor at 0,0 gives 1728x972, placed at
		// x=96, y=54. A stored size larger than the monitor gives a negative offset.
		int windowx = monitorRect.width * 9/10;
		int windowy = monitorRect.height * 9/10;
		Point prefSize = ConfigManager.instance().appConfig().windowSize;
		
		if(prefSize.x > 0 && prefSize.y > 0){
			windowx = prefSize.x;
			windowy = prefSize.y;
		}
		
		int x = monitorRect.x + (monitorRect.width-windowx)/2;
		int y = monitorRect.y + (monitorRect.height-windowy)/2;
		
		window.setWidth(windowx);
		window.setHeight(windowy);
		window.setX(x);
		window.setY(y);
		
		// Window Label
		String version = AppDescriptor.getInstance().getAppPlainVersion();
		window.setLabel("AM RCP v" + version);		
	}
	
	@Optional
	@Inject
	public void appStartupComplete(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event,
			MApplication application, EModelService modelService, IEventBroker eventBroker) {
		if(scd != null) {
			scd.close();
		}

		MPerspective activePersp = PerspectiveHelper.getActivePerspective(application, modelService);
		if(activePersp != null) {
			try {
				// Storing the perspective id is best effort; an error is printed and the rest of
				// the method still runs.
				ConfigManager.instance().setActivePerspective(activePersp.getElementId());
				
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
		
		logger.debug("ActivePerspectiveID:" + ConfigManager.instance().getActivePerspective());
		
		String appVersion = AppDescriptor.getInstance().getAppPlainVersion();
		ConfigManager.instance().appConfig().appVersion = appVersion;
		
		MediaType mediaType = ConfigManager.instance().getMediaType();
		// IEventBroker.send delivers synchronously, so subscribers have handled the media type
		// before the update check below.
		eventBroker.send("TOPIC_BRAMETIX/CHANGED_MediaType", mediaType);
				
    	if(WebEntityDescriptor.getInstance().isSuccessLoaded()) {
    		if(!AppDescriptor.getInstance().isAllLatest()) {
    			// Queued with asyncExec so the update dialog opens after the current UI work, with
    			// an active shell as its parent.
    			GUIHelper.asyncExec(() -> {
    				UpdateCheckDialog dlg;
					try {
						dlg = new UpdateCheckDialog(GUIHelper.getActiveShell(), false);
						dlg.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
    			});
    		}
    	}
		
	}
	
	@ProcessRemovals
	void processRemovals(IEclipseContext workbenchContext, MApplication application, 
			EModelService service, EPartService partService) {
	}
	
	@PreSave
	public void shutdown() {
	}
	
	private void initSLF4J() {
	}
	
	/**
	 * When the config flag is set, the workbench reset property is set and the flag is cleared and
	 * saved, so the reset happens on one launch only. appVersion gets the bundle version here, and
	 * appStartupComplete later overwrites it with the plain app version.
	 */
	private void checkForModelChanges() {
		boolean clearPersistedState = ConfigManager.instance().appConfig().clearPersistedState;
		if(clearPersistedState) {
			System.setProperty("clearPersistedState", Boolean.TRUE.toString());

			Version programVersion = FrameworkUtil.getBundle(getClass()).getVersion();
			ConfigManager.instance().appConfig().appVersion = programVersion.toString();
			ConfigManager.instance().appConfig().clearPersistedState = false;
			ConfigManager.instance().saveBrametixConfig();
		}
	}

	/**
	 * Derives a name-based UUID from the MAC of the interface that holds the local host address,
	 * so the same MAC always yields the same id. Any exception, including one from a missing
	 * interface or a null address, returns "error".
	 */
	private String getStableSystemId() {
		try {
			InetAddress ip = InetAddress.getLocalHost();
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);
			byte[] mac = network.getHardwareAddress();
 
			UUID uuid = UUID.nameUUIDFromBytes(mac);
			
			return uuid.toString();
			//uuid를 SystemId로 사용
 
		} catch (Exception e) {
			return "error";
		}
	}
}
