/*
 * Runs the browser-based parts against a real local web server, started once for the class on a
 * free port with a temporary data folder. Each part gets the shared MPart injected by reflection
 * and is built on a fresh shell. The event broker and the part service are proxies that append
 * every call, as "method:argument" text, to calls, so tests can assert what page scripts and
 * handlers triggered and in which order. Browser loads are asynchronous, so assertions wait by
 * pumping the display until the page text or URL matches or a timeout passes. The port-error test
 * starts a second server on a busy port and afterwards points LocalURL back at the shared server's
 * port.
 */
package com.brametix.app.parts.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.app.handlers.HelpPartHandler;
import com.brametix.core.parts.AMPart;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.DialogAnswer;
import com.brametix.web.BRAMETIXWebOpenType;
import com.brametix.web.LocalURL;
import com.brametix.web.service.AMWebService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.event.Event;

/** The browser parts on the local web server: pages, labels, the script bridge, and the busy-port text. */
class WebPartsTest {

	/**
	 * Static because the server and its data folder live for the whole class, not for one test.
	 */
	@TempDir
	static Path dataDir;
	/**
	 * Shared by all tests; started in start and stopped in stop.
	 */
	static AMWebService server = new AMWebService();

	final List<Object> calls = new ArrayList<>();
	/**
	 * Records each broker call as "name:topic=data". The handler reads the first two arguments, so
	 * every method reached here must pass at least two. It returns the boolean from calls.add,
	 * which is true, so post and send report success.
	 */
	final IEventBroker broker = (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IEventBroker.class }, (p, m, a) -> calls.add(m.getName() + ":" + a[0] + "=" + a[1]));
	/**
	 * Records the method name and its first argument. Methods declared to return MPart get a new
	 * empty part, so callers such as showPart have a part to use; every other method returns null.
	 */
	final IAMPartService partService = (IAMPartService) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IAMPartService.class }, (p, m, a) -> {
				calls.add(m.getName() + ":" + a[0]);
				return m.getReturnType() == MPart.class ? MBasicFactory.INSTANCE.createPart() : null;
			});
	final Shell shell = new Shell(Display.getDefault());
	/**
	 * Injected into every part a test builds, so a label that any part sets is read back from this
	 * object.
	 */
	final MPart mPart = MBasicFactory.INSTANCE.createPart();

	@BeforeAll
	static void start() throws Exception {
		UiTestSupport.useDataFolder(dataDir);
		// Port 0 lets the system choose a free port; serverPort reads the chosen one back.
		server.serverStart(0);
	}

	@AfterAll
	static void stop() {
		server.serverStop();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	<P extends AMPart<?>> P inject(P part) throws Exception {
		set(AMPart.class, part, "mPart", mPart);
		// FillLayout makes the part's browser take the whole shell, so pages render at a usable
		// size.
		shell.setLayout(new FillLayout());
		return part;
	}

	/**
	 * Writes a field declared on type, which may be private and may belong to a superclass of
	 * target's class.
	 */
	static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	static Browser browser(AbstractWebPart<?> part) throws Exception {
		// The browser is a private field of AbstractWebPart, so the test reads it by reflection.
		Field f = AbstractWebPart.class.getDeclaredField("browser");
		f.setAccessible(true);
		return (Browser) f.get(part);
	}

	static boolean loaded(Browser browser, String text) {
		// Pumps the display while waiting so the browser can load; returns false if the text has
		// not appeared within 15 seconds.
		return DialogAnswer.pumpUntil(() -> browser.getText().contains(text), 15000);
	}

	@Test
	void openWebShowsTheLocalPageAndItsScriptBridgeWorks() throws Exception {
		BRAMETIXWebPart part = inject(new BRAMETIXWebPart());
		part.amPartService = partService;
		part.eventBroker = broker;
		part.postConstruct(shell);
		// openWeb sets the part's label and loads the matching local page.
		part.openWeb(BRAMETIXWebOpenType.MediaDBSearch);
		assertEquals("전체 DB 검색", mPart.getLabel());
		Browser browser = browser(part);
		assertTrue(loaded(browser, "placeholder=\"품번, 제목, 배우\""), browser.getText());
		// amOpenPart and amPostEvent are functions the part makes callable from page scripts. Each
		// call reaches a proxy, so the two calls must show up in calls, in this order.
		assertEquals(true, browser.evaluate("return amOpenPart('com.brametix.app.partdescriptor.HelpWebPart');"));
		browser.evaluate("amPostEvent('TOPIC_BRAMETIX/HELP', 'http://x/help');");
		// The script's topic and URL arrive unchanged as the post's two arguments.
		assertEquals(List.of("showPart:com.brametix.app.partdescriptor.HelpWebPart", "post:TOPIC_BRAMETIX/HELP=http://x/help"), calls);

		part.openWeb(BRAMETIXWebOpenType.ActorList);
		assertEquals("배우 리스트", mPart.getLabel());
		assertTrue(loaded(browser, "<h2>배우 리스트</h2>"));
	}

	@Test
	void homeLinkOpensItsPageInTheBrametixPartAndHomeStays() throws Exception {
		HomeWebPart home = inject(new HomeWebPart());
		set(HomeWebPart.class, home, "webService", server);
		set(HomeWebPart.class, home, "amPartService", partService);
		set(HomeWebPart.class, home, "eventBroker", broker);
		home.postConstruct(shell);
		Browser browser = browser(home);
		// Selector for the home page link to the media search page.
		String link = "document.querySelector('a[href=\"/web/search/media\"]')";
		// Waits until the home page has rendered that link before clicking it.
		assertTrue(DialogAnswer.pumpUntil(() -> Boolean.TRUE.equals(browser.evaluate("return " + link + " != null;")), 15000));
		browser.evaluate(link + ".click();");
		// The click does not navigate the home browser. It shows the other web part and posts the
		// open type's name as the event data.
		assertEquals(List.of("showPart:com.brametix.app.partdescriptor.BRAMETIXWebPart", "post:TOPIC_BRAMETIX/OPEN_WEB=MediaDBSearch"), calls);
		// Pumps for half a second with a condition that is never true, giving any navigation
		// started by the click time to happen before the URL is checked.
		DialogAnswer.pumpUntil(() -> false, 500);
		// The home browser is still on the home page.
		assertEquals(LocalURL.getHome(), browser.getUrl());

		BRAMETIXWebPart part = inject(new BRAMETIXWebPart());
		part.amPartService = partService;
		part.eventBroker = broker;
		part.postConstruct(shell);
		// The open type given as text, the same form the event above carries, must yield the same
		// label as openWeb with the enum.
		part.openWebEvent("MediaDBSearch");
		assertEquals("전체 DB 검색", mPart.getLabel());
	}

	@Test
	void helpForTheActivePartOpensItsPageInTheHelpPart() throws Exception {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, broker);
		HelpPartHandler handler = ContextInjectionFactory.make(HelpPartHandler.class, context);
		// mPart has no element id, so no help page is found and neither proxy is called.
		handler.execute(shell, mPart, partService);
		assertTrue(calls.isEmpty(), "a part without help page shows nothing");
		MPart folderTable = MBasicFactory.INSTANCE.createPart();
		folderTable.setElementId("com.brametix.app.partdescriptor.FolderTablePart");
		handler.execute(shell, folderTable, partService);
		// URL expected for the folder table's help page, built by LocalURL on the shared server's
		// port.
		String url = LocalURL.getLocalUrl("/web/help/folder/foldermanage.html");
		assertEquals(List.of("showPart:com.brametix.app.partdescriptor.HelpWebPart", "post:TOPIC_BRAMETIX/HELP=" + url), calls);

		HelpWebPart part = inject(new HelpWebPart());
		part.postConstruct(shell);
		part.helpEvent(url);
		assertTrue(loaded(browser(part), "<h2>폴더 관리</h2>"));
	}

	@Test
	void coverPartShowsTheLocalImageAndRefits() throws Exception {
		Path movie = Files.createDirectories(dataDir.resolve("media")).resolve("ABC-123.mp4");
		Files.createFile(movie);
		// The cover file sits next to the movie, with the same base name and a .jpg suffix. The
		// expected page below uses this local file, not the cover URL set on the entity.
		Path cover = Files.createFile(dataDir.resolve("media/ABC-123.jpg"));
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath(movie.toString());
		entity.setPartNo("ABC-123");
		entity.setCoverUrl("http://img.example/abc.jpg");
		// With the Adult media type the label includes the part number, for example "[ABC-123]
		// Cover".
		AMPropService.getInstance().setMediaType(MediaType.Adult);
		AMPropService.getInstance().setImageFixWindow(false);

		ImageViewWebPart part = inject(new ImageViewWebPart());
		part.postConstruct(shell);
		// Turning fix-window on before any entity is delivered must not load anything, so the
		// browser stays blank.
		part.eventImageFixWindow(true);
		Browser browser = browser(part);
		assertTrue(browser.getUrl().isEmpty() || browser.getUrl().equals("about:blank"), browser.getUrl());
		part.deliverSelectedEntity(List.of(entity));
		assertEquals("[ABC-123] Cover", mPart.getLabel());
		// The preview page gets the cover's path as its src parameter, URL-encoded in UTF-8.
		String page = LocalURL.getLocalUrl("/web/preview_image.jsp?src=" + URLEncoder.encode(cover.toString(), StandardCharsets.UTF_8));
		// With fix-window on, "&fixed=true" is appended to that URL.
		assertTrue(DialogAnswer.pumpUntil(() -> browser.getUrl().equals(page + "&fixed=true"), 15000), browser.getUrl());
		assertTrue(loaded(browser, "/web/local_image?path="));

		// The stored setting is changed before the event, so the stored value and the event agree.
		AMPropService.getInstance().setImageFixWindow(false);
		part.eventImageFixWindow(false);
		assertTrue(DialogAnswer.pumpUntil(() -> browser.getUrl().equals(page), 15000), browser.getUrl());
		AMPropService.getInstance().setMediaType(MediaType.Movie);
		// An entity with only a path to a movie that does not exist, so there is no part number
		// and no cover next to it.
		part.deliverSelectedEntity(List.of(new MovieFileEntity() {{ setFilePath(dataDir.resolve("none.mp4").toString()); }}));
		// Under the Movie type with no part number, the label is just "Cover".
		assertEquals("Cover", mPart.getLabel());
		// A missing cover falls back to the nocover image.
		assertTrue(loaded(browser, "nocover.jpg"));
	}

	@Test
	void homeShowsThePortErrorWhenTheServerCouldNotBind() throws Exception {
		// Holds a loopback port open, with a backlog of 1, for the whole block, so the second
		// server cannot bind it.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AMWebService notStarted = new AMWebService();
			// The failed bind must not throw here; the home page reports it instead.
			notStarted.serverStart(busy.getLocalPort());
			HomeWebPart part = inject(new HomeWebPart());
			// The ACTIVATE event below carries this MPart as its element, under this element id.
			mPart.setElementId("com.brametix.app.part.HomePart");
			set(HomeWebPart.class, part, "webService", notStarted);
			set(HomeWebPart.class, part, "amPartService", partService);
			set(HomeWebPart.class, part, "eventBroker", broker);
			part.postConstruct(shell);
			// Feeds the part the same activation event the workbench posts, which makes it render
			// its page.
			part.handleBringToTop(new Event(UIEvents.UILifeCycle.ACTIVATE, Map.of(UIEvents.EventTags.ELEMENT, mPart)));
			assertTrue(loaded(browser(part), "포트 바인딩 오류"));
			// The error text names the busy port number.
			assertTrue(browser(part).getText().contains(busy.getLocalPort() + " 포트를"));
		} finally {
			// Points LocalURL back at the shared server's port, in case the failed start changed
			// it, so later tests build URLs for the running server.
			LocalURL.setLocalPort(serverPort());
		}
	}

	static int serverPort() throws Exception {
		// Reads the port actually bound by the server's private HttpServer; the server was started
		// on port 0, so the number is only known here.
		Field f = AMWebService.class.getDeclaredField("server");
		f.setAccessible(true);
		return ((com.sun.net.httpserver.HttpServer) f.get(server)).getAddress().getPort();
	}
}
