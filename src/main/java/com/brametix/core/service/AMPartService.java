/*
 * Routes entities to e4 parts and opens parts by descriptor id. The entity-taking methods all go
 * through deliver, which first records the entity in AMHistoryService and then picks the first
 * Route whose predicate accepts it. For each descriptor id of that route, it hands a one-element
 * list to every non-fixed instance, or creates and shows an instance when there is none. The
 * entity variants of showPart and selectedEntity differ only in the PartState given and in whether
 * a source part is skipped.
 */
package com.brametix.core.service;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFolder;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

/**
 * The application's part service. An entity goes to the parts listed for its type: to every
 * existing instance that is not fixed, or to a new instance when there is none. Selected folders are
 * recorded in the history.
 */
public class AMPartService implements IAMPartService {

	/**
	 * Prefix shared by every descriptor id in the routes.
	 */
	private static final String APP = "com.brametix.app.partdescriptor.";

	/** Entity type to the descriptor ids of the parts showing it; the first matching route wins. */
	private static final List<Route> ROUTES = List.of(
			new Route(e -> e instanceof FavSiteEntity, APP + "FavGalleryPart"),
			new Route(e -> e instanceof MyFolder && ((MyFolder) e).getMediaType() == MediaType.Temp, APP + "TempGalleryPart"),
			new Route(e -> e instanceof MovieFileEntity || e instanceof MovieEntity, APP + "ImageViewWebPart", APP + "InfoMediaFindPart"));

	@Inject
	private MApplication application;
	@Inject
	private EModelService modelService;
	@Inject
	private EPartService partService;
	@Inject
	private AMHistoryService historyService;

	@Override
	public MPart showPart(String partDescId, boolean activate) {
		return partService.showPart(partDescId, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}

	@Override
	public void showPart(AMEntity entity, boolean activate) {
		deliver(entity, null, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}

	@Override
	public void showPart(MPart sourcePart, AMEntity entity) {
		// Skipping the source part keeps the part that raised the selection from receiving its own
		// entity back.
		deliver(entity, sourcePart, PartState.VISIBLE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public MPart showPart(String partDescId, String containerId, int percent) {
		MPart part = PartsHelper.findPart(application, modelService, partDescId);
		MUIElement container = containerId == null || containerId.isEmpty() ? null : modelService.find(containerId, application);
		// A part is created in the container only when none exists yet and the container can hold
		// children.
		if (part == null && container instanceof MElementContainer) {
			part = partService.createPart(partDescId);
			if (part != null) {
				((MElementContainer<MUIElement>) container).getChildren().add(part);
			}
		}
		// For example, 30 is stored as container data "30"; a negative percent leaves the
		// container unchanged.
		if (container != null && percent >= 0) {
			container.setContainerData(String.valueOf(percent));
		}
		// If no part was found or created, showing by descriptor id is left to the platform.
		return part != null ? partService.showPart(part, PartState.VISIBLE) : partService.showPart(partDescId, PartState.VISIBLE);
	}

	@Override
	public void activate(MPart part) {
		partService.activate(part);
	}

	@Override
	public void selectedEntity(AMEntity entity, boolean activate) {
		// A null state leaves existing parts as they are, without showing or activating them.
		deliver(entity, null, activate ? PartState.ACTIVATE : null);
	}

	/** Delivers to the routed parts except skipPart; state null leaves existing parts where they are. */
	private void deliver(AMEntity entity, MPart skipPart, PartState state) {
		// History is updated before routing, so entities without a route still reach add, which
		// keeps only folders.
		historyService.add(entity);
		// Route order decides ties: a Temp folder matches the second route, while other folders
		// match none and return here.
		Route route = ROUTES.stream().filter(r -> r.accepts.test(entity)).findFirst().orElse(null);
		if (route == null) {
			return;
		}
		List<Object> entityList = new ArrayList<>(List.of(entity));
		for (String partDescId : route.partDescIds) {
			List<MPart> targets = new ArrayList<>();
			for (MPart part : modelService.findElements(application, partDescId, MPart.class, null)) {
				// Compared by identity; fixed parts never receive routed entities.
				if (part != skipPart && !PartsHelper.isFixedPart(part)) {
					targets.add(part);
				}
			}
			if (targets.isEmpty()) {
				MPart part = partService.createPart(partDescId);
				if (part == null) {
					continue;
				}
				// The instance returned by showPart, which is shown with the given state or
				// VISIBLE, becomes the only target.
				targets.add(partService.showPart(part, state != null ? state : PartState.VISIBLE));
			}
			for (MPart part : targets) {
				// Existing parts are re-shown only when a state is given or their object does not
				// exist yet; CREATE builds the object without otherwise changing the part, so
				// there is something to deliver to.
				if (state != null || part.getObject() == null) {
					partService.showPart(part, state != null ? state : PartState.CREATE);
				}
				// Parts whose object is not an AMPart are shown but get no entity.
				if (part.getObject() instanceof AMPart) {
					((AMPart<?>) part.getObject()).deliverSelectedEntity(entityList);
				}
			}
		}
	}

	private static final class Route {
		final Predicate<AMEntity> accepts;
		final String[] partDescIds;

		Route(Predicate<AMEntity> accepts, String... partDescIds) {
			this.accepts = accepts;
			this.partDescIds = partDescIds;
		}
	}
}
