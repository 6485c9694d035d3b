/*
 * Builds a minimal e4 model (application, window, stack, parts) in a fresh context with stubbed
 * broker and part services and a model service that searches the EMF tree. AMPartService is
 * created by injection, and each part's object is a RecordingPart that keeps what it receives. Two
 * FavGalleryParts share an id, one fixed and one not, next to a TempGalleryPart. A FavSiteEntity
 * must reach only the unfixed FavGalleryPart. A Temp folder must reach only the TempGalleryPart,
 * and a Movie folder none of the three.
 */
package com.brametix.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

class AMPartServiceTest {

	/**
	 * refresh does nothing and receiveSelectedEntity appends, so received lists every entity
	 * delivered in order.
	 */
	static class RecordingPart extends AMPart<Object> {
		final List<Object> received = new ArrayList<>();

		@Override
		public void refresh() {
		}

		@Override
		protected void receiveSelectedEntity(List<Object> entityList) {
			received.addAll(entityList);
		}
	}

	/**
	 * The name is compared before a is indexed, because a is null for methods without arguments.
	 * Boolean results get false because null cannot be unboxed to a primitive.
	 */
	static <T> T stub(Class<T> type) {
		// showPart(MPart, state) returns the part; everything else returns null/false.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) ->
				m.getName().equals("showPart") && a[0] instanceof MPart ? a[0]
						: m.getReturnType() == boolean.class ? false : null));
	}

	/** findElements(root, id, class, tags) over the EMF containment tree. */
	static EModelService modelService() {
		// Every method called on this proxy is answered as findElements: a[0] is the root, a[1]
		// the element id or null, a[2] the wanted class.
		return (EModelService) Proxy.newProxyInstance(EModelService.class.getClassLoader(), new Class<?>[] { EModelService.class },
				(p, m, a) -> {
					List<Object> found = new ArrayList<>();
					((EObject) a[0]).eAllContents().forEachRemaining(o -> {
						// A null id matches any element of the class.
						if (((Class<?>) a[2]).isInstance(o) && (a[1] == null || a[1].equals(((MPart) o).getElementId()))) {
							found.add(o);
						}
					});
					return found;
				});
	}

	/**
	 * Shared by addPart and the test, which hangs it under the window.
	 */
	final MPartStack stack = MBasicFactory.INSTANCE.createPartStack();

	/**
	 * The MPart gets the id and its RecordingPart as object and is optionally marked fixed. The
	 * recorder is returned so the test can check what that part received.
	 */
	RecordingPart addPart(String id, boolean fixed) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(id);
		RecordingPart object = new RecordingPart();
		part.setObject(object);
		if (fixed) {
			PartsHelper.setToggleFixedPart(part);
		}
		stack.getChildren().add(part);
		return object;
	}

	@Test
	void entityGoesToTheUnfixedPartsShowingItsType() {
		IEclipseContext context = EclipseContextFactory.create();
		MApplication app = MApplicationFactory.INSTANCE.createApplication();
		MWindow window = MBasicFactory.INSTANCE.createWindow();
		window.getChildren().add(stack);
		// The window must be inside the application for the model search from the application to
		// reach the parts.
		app.getChildren().add(window);
		context.set(MApplication.class, app);
		context.set(IEventBroker.class, stub(IEventBroker.class));
		context.set(EModelService.class, modelService());
		context.set(EPartService.class, stub(EPartService.class));

		// Same id as the next part; only the fixed flag differs.
		RecordingPart fixedFav = addPart("com.brametix.app.partdescriptor.FavGalleryPart", true);
		RecordingPart fav = addPart("com.brametix.app.partdescriptor.FavGalleryPart", false);
		RecordingPart temp = addPart("com.brametix.app.partdescriptor.TempGalleryPart", false);
		IAMPartService service = ContextInjectionFactory.make(AMPartService.class, context);

		FavSiteEntity site = new FavSiteEntity();
		service.showPart(site, false);
		assertEquals(List.of(site), fav.received);
		assertTrue(fixedFav.received.isEmpty());
		assertTrue(temp.received.isEmpty());

		MyFileFolder movieFolder = new MyFileFolder();
		movieFolder.setType(MediaType.Movie.name());
		MyFileFolder tempFolder = new MyFileFolder();
		tempFolder.setType(MediaType.Temp.name());
		// None of the three parts is for Movie, so the Movie folder must not reach any of them and
		// fav keeps only the site.
		service.selectedEntity(movieFolder, false);
		service.selectedEntity(tempFolder, false);
		assertEquals(List.of(tempFolder), temp.received);
		assertEquals(List.of(site), fav.received);
	}
}
