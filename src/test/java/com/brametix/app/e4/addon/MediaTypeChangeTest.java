/*
 * Checks that picking a media type with MediaViewHandler posts a single change event, and that
 * MediaTypeChangeProcessAddon then shows, hides or relabels the parts in the left stack of the
 * Main perspective. The test builds a small e4 model: a window, a perspective stack, Main, and a
 * left stack holding six parts. It also builds an Eclipse context whose services are JDK proxies:
 * a model service that searches the EMF tree, an event broker that records every call, and a part
 * service that flips toBeRendered. The handler and the addon are both made by injection from that
 * one context, so they share these proxies and the same model. The steps build on each other: the
 * handler's post feeds the addon, later types check that hidden parts return, and a Management
 * perspective checks that the type is only stored when Main is not active.
 */
package com.brametix.app.e4.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.handlers.MediaViewHandler;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A media type tool item posts CHANGED_MediaType, and the addon rebuilds the left stack of Main for it. */
class MediaTypeChangeTest {

	@TempDir
	Path home;
	/**
	 * Holds the full argument array of each event broker call, whatever the method, so [0] is the
	 * topic and [1] the data; the handler's post lands at index 0 and the addon's first call at
	 * index 1.
	 */
	final List<Object[]> posts = new ArrayList<>();
	final MApplication app = MApplicationFactory.INSTANCE.createApplication();
	/**
	 * Shared between the model and the helper below, so the parts the addon changes are the same
	 * objects the test asserts on.
	 */
	final MPartStack left = MBasicFactory.INSTANCE.createPartStack();

	/**
	 * Creates a part with the given element id, appends it to the left stack and returns it so its
	 * rendering can be checked.
	 */
	MPart part(String id) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(id);
		left.getChildren().add(part);
		return part;
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		// The proxy implements only the given interface and sends every call to h; whatever h
		// returns becomes the call's result.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	/** find and findElements over the EMF tree. */
	static EModelService modelService() {
		// The two layouts differ: findElements takes (root, id, class, …) and find takes (id,
		// root), so the argument indexes are swapped on the flag. Any other method is read as
		// find's layout but returns the list.
		return proxy(EModelService.class, (p, m, a) -> {
			List<Object> found = new ArrayList<>();
			boolean all = m.getName().equals("findElements");
			EObject root = (EObject) (all ? a[0] : a[1]);
			String wanted = (String) (all ? a[1] : a[0]);
			Class<?> type = all ? (Class<?>) a[2] : MUIElement.class;
			// eAllContents walks every descendant but not the root itself. For find, the first
			// match in that walk is returned, and null when there is none.
			root.eAllContents().forEachRemaining(o -> {
				// A null id matches every element of the requested type.
				if (type.isInstance(o) && (wanted == null || wanted.equals(((MUIElement) o).getElementId()))) {
					found.add(o);
				}
			});
			return m.getName().equals("find") ? (found.isEmpty() ? null : found.get(0)) : found;
		});
	}

	@Test
	void musicThenMovieRebuildsTheLeftStack() {
		// Points the app home property at the temporary folder before the preference service and
		// the handler are used.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, home.toString());
		MWindow window = MBasicFactory.INSTANCE.createWindow();
		MPerspective main = MAdvancedFactory.INSTANCE.createPerspective();
		main.setElementId(PerspectiveType.Main.getID());
		main.getChildren().add(left);
		var perspectives = MAdvancedFactory.INSTANCE.createPerspectiveStack();
		perspectives.getChildren().add(main);
		window.getChildren().add(perspectives);
		app.getChildren().add(window);
		part("com.brametix.app.partdescriptor.AMMainTreePart");
		MPart actor = part("com.brametix.movie.partdescriptor.ActorGalleryTabPart");
		MPart artist = part("com.brametix.music.partdescriptor.ArtistGalleryTabPart");
		MPart category = part("com.brametix.app.partdescriptor.CategoryGalleryPart");
		MPart studio = part("com.brametix.app.partdescriptor.StudioGalleryPart");
		MPart other = part("com.brametix.app.partdescriptor.TempGalleryPart");

		IEclipseContext context = EclipseContextFactory.create();
		context.set(MApplication.class, app);
		context.set(EModelService.class, modelService());
		// posts.add returns true, which the proxy then gives back as the broker's boolean result.
		context.set(IEventBroker.class, proxy(IEventBroker.class, (p, m, a) -> posts.add(a)));
		// hidePart and showPart only flip toBeRendered on their first argument; showPart returns
		// the part, and every other call returns null.
		EPartService partService = proxy(EPartService.class, (p, m, a) -> {
			if (m.getName().equals("hidePart")) {
				((MPart) a[0]).setToBeRendered(false);
			} else if (m.getName().equals("showPart")) {
				((MPart) a[0]).setToBeRendered(true);
				return a[0];
			}
			return null;
		});
		context.set(EPartService.class, partService);
		// Main is active and Movie is stored, so choosing Music below counts as a change.
		AMPropService.getInstance().setActivePerspective(PerspectiveType.Main.getID());
		AMPropService.getInstance().setMediaType(MediaType.Movie);

		MediaViewHandler handler = ContextInjectionFactory.make(MediaViewHandler.class, context);
		MToolItem music = MMenuFactory.INSTANCE.createHandledToolItem();
		music.setSelected(true);
		// The item is selected and Music differs from the stored Movie, so exactly one post with
		// the change topic is expected.
		handler.execute(null, null, MediaType.Music.name(), music);
		assertEquals(1, posts.size());
		assertEquals("TOPIC_BRAMETIX/CHANGED_MediaType", posts.get(0)[0]);
		handler.execute(null, null, MediaType.Music.name(), music);
		assertEquals(1, posts.size(), "the current type again posts nothing");

		MediaTypeChangeProcessAddon addon = ContextInjectionFactory.make(MediaTypeChangeProcessAddon.class, context);
		// Hands the data of the handler's post straight to the addon's event method, with the same
		// part service.
		addon.getEvent((MediaType) posts.get(0)[1], partService);
		assertTrue(artist.isToBeRendered());
		assertFalse(actor.isToBeRendered());
		assertFalse(studio.isToBeRendered());
		// The category part is kept for Music but carries a different label.
		assertEquals("장르", category.getLabel());
		assertFalse(other.isToBeRendered());
		assertEquals(MediaType.Music, posts.get(1)[1]);

		// Going back to Movie must undo what Music hid, not only hide the Music parts.
		addon.getEvent(MediaType.Movie, partService);
		assertTrue(actor.isToBeRendered());
		assertFalse(artist.isToBeRendered());
		assertTrue(studio.isToBeRendered(), "the studio part hidden for Music comes back");
		addon.getEvent(MediaType.Document, partService);
		assertFalse(category.isToBeRendered());
		addon.getEvent(MediaType.Movie, partService);
		assertTrue(category.isToBeRendered(), "the category part hidden for Document comes back");
		assertEquals(MediaType.Movie, AMPropService.getInstance().getMediaType());

		// Builds a second perspective with its own stack and makes it active, so the next event
		// arrives while Main is not showing.
		MPerspective management = MAdvancedFactory.INSTANCE.createPerspective();
		management.setElementId(PerspectiveType.Management.getID());
		MPartStack items = MBasicFactory.INSTANCE.createPartStack();
		items.getChildren().add(MBasicFactory.INSTANCE.createPart());
		items.getChildren().get(0).setElementId("com.brametix.app.partdescriptor.ManagementItemPart");
		management.getChildren().add(items);
		perspectives.getChildren().add(management);
		AMPropService.getInstance().setActivePerspective(PerspectiveType.Management.getID());
		addon.getEvent(MediaType.Music, partService);
		assertTrue(items.getChildren().get(0).isToBeRendered(), "outside Main the type is only stored");
		assertEquals(MediaType.Music, AMPropService.getInstance().getMediaType());
		// The Main parts still show the Movie layout even though Music is now stored.
		assertFalse(artist.isToBeRendered());

		AMPropService.getInstance().setActivePerspective(PerspectiveType.Main.getID());
		// Coming back to Main applies the stored Music type to the left stack.
		addon.perspectiveChangeEvent(main, partService);
		assertTrue(artist.isToBeRendered(), "Main shows the parts of the type stored in 관리");
		assertFalse(actor.isToBeRendered());
		// Records the post count so the repeat call can be shown to add nothing.
		int count = posts.size();
		addon.perspectiveChangeEvent(main, partService);
		assertEquals(count, posts.size(), "an unchanged type is not set up again");
	}
}
