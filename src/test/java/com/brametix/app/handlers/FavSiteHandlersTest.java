/*
 * Exercises the favourite handlers, the website thumbnailer, the gallery part's delete and the
 * tree content provider against a temporary data folder and a local HTTP server. The server
 * listens on a loopback port chosen at start: "/" serves a black page and "/moved" redirects to it
 * with a meta refresh. Handlers get their fields set directly: the recording event broker, plus a
 * UISynchronize that runs on the default Display. Screenshots only finish while the display's
 * events are being processed, so tests pump with DialogAnswer.pumpUntil until a condition holds.
 * All tests share one database. roots() lists every top-level entry for the current media type,
 * and several tests read its first element, so each test deletes what it adds.
 */
package com.brametix.app.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.app.parts.tree.favsite.FavGalleryPart;
import com.brametix.app.parts.tree.favsite.FavTreeContentProvider;
import com.brametix.app.util.WebSiteThumbnailer;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.ui.DialogAnswer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Favourite groups and sites through the handlers, on a temporary data folder and a local black page. */
class FavSiteHandlersTest {

	@TempDir
	static Path dataDir;
	static HttpServer server;
	static String pageUrl;
	/**
	 * Read from JFace resources so the answer matches the yes label JFace itself uses.
	 */
	static final String YES = JFaceResources.getString(IDialogLabelKeys.YES_LABEL_KEY);

	final List<Object> posts = new ArrayList<>();
	final IEventBroker broker = UiTestSupport.proxy(IEventBroker.class, (p, m, a) -> {
				if (m.getName().equals("post")) {
					posts.add(a[1]);
				}
				return true;
			});
	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);
	/**
	 * sync and async runs go to the display, the UI thread is the display's thread, busy work runs
	 * inline, and each dispatch handles one pending event.
	 */
	final UISynchronize sync = new UISynchronize() {
		public void syncExec(Runnable r) { display.syncExec(r); }
		public void asyncExec(Runnable r) { display.asyncExec(r); }
		protected boolean isUIThread(Thread t) { return display.getThread() == t; }
		protected void showBusyWhile(Runnable r) { r.run(); }
		protected boolean dispatchEvents() { return display.readAndDispatch(); }
	};

	@BeforeAll
	static void setUp() throws Exception {
		UiTestSupport.useDataFolder(dataDir);
		// Port 0 makes the system pick a free port, which is read back when building pageUrl; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Serves a page with a black background, which is what assertPageShot expects at the
			// centre of the image.
			byte[] page = "<html><body style=\"background:#000\"></body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.createContext("/moved", ex -> { // loads, then moves on to the black page: two completed loads
			byte[] page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=/\"></head></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		// The URL ends in "/", so pageUrl + "moved" reaches the redirect context and any other
		// suffix falls through to the root context.
		pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void tearDown() {
		server.stop(0);
	}

	static List<FavSiteEntity> roots() {
		// Lists top-level favourites for the currently stored media type only.
		return AMDB.getFavSiteDB().getFavSiteList(AMPropService.getInstance().getMediaType().name());
	}

	/** The stored screenshot is the page itself (black), not an empty capture. */
	static void assertPageShot(byte[] png) {
		assertNotNull(png);
		ImageData data = new ImageData(new ByteArrayInputStream(png));
		// Compares the centre pixel with pure black; a blank or failed capture would not match.
		assertEquals(new RGB(0, 0, 0), data.palette.getRGB(data.getPixel(data.width / 2, data.height / 2)));
	}

	@Test
	void addGroupAddSiteWithScreenshotThenDeleteGroup() {
		FavGroupAddHandler groupAdd = new FavGroupAddHandler();
		groupAdd.eventBroker = broker;
		// The name is entered with spaces around it, and the assert below shows it is stored
		// trimmed as "News".
		DialogAnswer.later("추가", "  News ");
		groupAdd.execute(shell, null, null);
		// Relies on no other top-level entry existing, which holds because every test removes its
		// own rows.
		FavSiteEntity group = roots().get(0);
		assertEquals("News", group.getFavName());

		FavSiteAddHandler siteAdd = new FavSiteAddHandler();
		siteAdd.eventBroker = broker;
		siteAdd.sync = sync;
		DialogAnswer.later("추가", "Black", pageUrl);
		siteAdd.execute(shell, null, group);
		// The site row only appears once the page has loaded and been captured, so the display is
		// pumped until the group has a child or the wait runs out.
		assertTrue(DialogAnswer.pumpUntil(() -> !AMDB.getFavSiteDB().getAllSubFavSiteList(group).isEmpty(), 20000));
		FavSiteEntity site = AMDB.getFavSiteDB().getAllSubFavSiteList(group).get(0);
		assertEquals("News", site.getFavGroup());
		assertPageShot(site.getFavImage());

		FavDeleteHandler delete = new FavDeleteHandler();
		delete.eventBroker = broker;
		DialogAnswer.later(YES);
		// Deleting the group also removes its sites, as the last assert checks.
		delete.execute(shell, null, roots().get(0));
		assertTrue(roots().isEmpty());
		assertTrue(AMDB.getFavSiteDB().getAllSubFavSiteList(group).isEmpty());
	}

	@Test
	void pageLoadedTwiceIsCapturedOnce() {
		List<byte[]> shots = new ArrayList<>();
		WebSiteThumbnailer thumb = new WebSiteThumbnailer();
		thumb.setListener(shots::add);
		thumb.createScreenShot(pageUrl + "moved");
		DialogAnswer.pumpUntil(() -> false, 4000); // both loads complete and both deferred grabs run
		// The redirect gives two completed loads, but only one screenshot reaches the listener.
		assertEquals(1, shots.size());
		assertPageShot(shots.get(0));
	}

	@Test
	void renamedGroupIsStored() {
		FavGroupAddHandler groupAdd = new FavGroupAddHandler();
		groupAdd.eventBroker = broker;
		DialogAnswer.later("추가", "Old");
		groupAdd.execute(shell, null, null);
		FavEditHandler edit = new FavEditHandler();
		edit.eventBroker = broker;
		edit.sync = sync;
		DialogAnswer.later("수정", "Renamed");
		// roots().get(0) is the group just added; the edit renames it in the database.
		edit.execute(shell, null, roots().get(0));
		assertEquals("Renamed", roots().get(0).getFavName());
		AMDB.getFavSiteDB().deleteFavSite(roots().get(0));
	}

	@Test
	void screenshotRefreshReplacesTheSiteImage() {
		FavSiteEntity site = new FavSiteEntity();
		// Fixed ids are kept apart across tests: 7 here, 200 and 201 in the gallery test, and 100,
		// 165 and 166 in the tree test.
		site.setFavSiteId(7);
		site.setFavName("Old");
		site.setFavUrl(pageUrl);
		site.setFavType("Movie");
		AMDB.getFavSiteDB().insertFavSite(site);
		Gallery gallery = new Gallery(shell, SWT.NONE);
		GalleryItem item = new GalleryItem(new GalleryItem(gallery, SWT.NONE), SWT.NONE);
		item.setData(site);

		FavSiteScreenShot handler = new FavSiteScreenShot();
		handler.eventBroker = broker;
		handler.sync = sync;
		DialogAnswer.later(YES);
		handler.execute(shell, null, item);
		// Waits until the handler has posted the site, which happens after the new image is
		// stored.
		assertTrue(DialogAnswer.pumpUntil(() -> posts.contains(site), 20000));
		assertPageShot(AMDB.getFavSiteDB().getFavSiteFromNameUrl("Old", pageUrl).getFavImage());
		AMDB.getFavSiteDB().deleteFavSite(site);
	}

	@Test
	void siteDeletedFromTheGalleryLeavesItAndTheOthersStay() throws Exception {
		FavGalleryPart part = new FavGalleryPart();
		// The part is made without its UI setup, so its private gallery field is set by reflection
		// to a gallery in the test shell.
		Field f = AbstractGalleryPart.class.getDeclaredField("gallery");
		f.setAccessible(true);
		Gallery gallery = new Gallery(shell, SWT.NONE);
		f.set(part, gallery);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		List<GalleryItem> items = new ArrayList<>();
		for (String name : new String[] { "Gone", "Kept" }) {
			FavSiteEntity site = new FavSiteEntity();
			// Gives ids 200 and 201, because items grows by one each pass.
			site.setFavSiteId(200 + items.size());
			site.setFavName(name);
			// "/Gone" and "/Kept" are served by the root context, so each URL is distinct yet
			// still answers.
			site.setFavUrl(pageUrl + name);
			site.setFavType("Movie");
			AMDB.getFavSiteDB().insertFavSite(site);
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setData(site);
			items.add(item);
		}
		FavDeleteHandler delete = new FavDeleteHandler();
		// the event broker hands the deleted item to the gallery part, as e4 does to its subscriber
		delete.eventBroker = (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEventBroker.class },
				(p, m, a) -> {
					// Only the deleted-item topic reaches the part; any other call returns true
					// and does nothing.
					if ("TOPIC_BRAMETIX/DELETED_ENTITYITEM".equals(a[0])) {
						part.deletedItem((GalleryItem) a[1]);
					}
					return true;
				});
		DialogAnswer.later(YES);
		delete.execute(shell, null, items.get(0));
		assertTrue(items.get(0).isDisposed());
		// The deleted item is disposed and removed from the group, and the other item stays as the
		// group's only child.
		assertArrayEquals(new GalleryItem[] { items.get(1) }, group.getItems());
		assertEquals(null, AMDB.getFavSiteDB().getFavSiteFromNameUrl("Gone", pageUrl + "Gone"));
		AMDB.getFavSiteDB().deleteFavSite((FavSiteEntity) items.get(1).getData());
	}

	@Test
	void treeShowsGroupsWithTheirSites() {
		FavSiteEntity group = new FavSiteEntity();
		group.setFavSiteId(100);
		group.setFavName("Tech");
		group.setFavType(AMPropService.getInstance().getMediaType().name());
		AMDB.getFavSiteDB().insertFavSite(group);
		for (String name : new String[] { "A", "B" }) {
			FavSiteEntity site = new FavSiteEntity();
			// 'A' is 65 and 'B' is 66, so the sites get ids 165 and 166 under parent 100.
			site.setFavSiteId(100 + name.charAt(0));
			site.setParentFavSiteId(100);
			site.setFavName(name);
			site.setFavUrl("http://" + name + ".example/");
			site.setFavType(group.getFavType());
			AMDB.getFavSiteDB().insertFavSite(site);
		}
		FavTreeContentProvider provider = new FavTreeContentProvider();
		// Given the root array, getElements yields just the one group, whose children are the two
		// sites.
		Object[] top = provider.getElements(roots().toArray(new FavSiteEntity[0]));
		assertEquals(1, top.length);
		assertTrue(provider.hasChildren(top[0]));
		assertArrayEquals(new Object[] { "A", "B" },
				Arrays.stream(provider.getChildren(top[0])).map(o -> ((FavSiteEntity) o).getFavName()).sorted().toArray());
		// The parent of a child site is the same group object the provider returned at the top
		// level.
		assertEquals(top[0], provider.getParent(provider.getChildren(top[0])[0]));
		AMDB.getFavSiteDB().deleteFavSite(group);
	}
}
