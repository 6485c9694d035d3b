package com.brametix.core.service;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Static helpers for finding, creating and pinning parts.
 */
public final class PartsHelper {

	/** Tag marking a fixed (pinned) part, which ignores new selections. */
	public static final String FIXED_PART_TAG = "com.brametix.tag.fixedPart";

	private static MApplication application;

	private PartsHelper() {
	}

	public static void setApplication(MApplication app) {
		application = app;
	}

	public static MApplication getApplication() {
		return application;
	}

	/** The first part with this id anywhere in the application, or null. */
	public static MPart findPart(MApplication app, EModelService modelService, String partId) {
		List<MPart> parts = modelService.findElements(app, partId, MPart.class, null);
		return parts.isEmpty() ? null : parts.get(0);
	}

	/** Creates the part from its descriptor and inserts it at index in the stack with stackId; not shown. */
	public static MPart createPart(MApplication app, EModelService modelService, EPartService partService,
			String partDescId, String stackId, int index) {
		return insert(partService.createPart(partDescId), modelService.find(stackId, app), index);
	}

	/**
	 * Like the 6-argument form, but looks for the stack inside the perspective at perspectiveIndex of
	 * the first window's perspective stack (falling back to the whole application).
	 */
	public static MPart createPart(MApplication app, EModelService modelService, EPartService partService,
			String partDescId, String stackId, int perspectiveIndex, int index) {
		MUIElement searchRoot = app;
		List<MPerspectiveStack> stacks = modelService.findElements(app, null, MPerspectiveStack.class, null);
		if (!stacks.isEmpty() && perspectiveIndex < stacks.get(0).getChildren().size()) {
			searchRoot = stacks.get(0).getChildren().get(perspectiveIndex);
		}
		MUIElement stack = modelService.find(stackId, searchRoot);
		return insert(partService.createPart(partDescId), stack != null ? stack : modelService.find(stackId, app), index);
	}

	@SuppressWarnings("unchecked")
	private static MPart insert(MPart part, MUIElement container, int index) {
		if (part != null && container instanceof MElementContainer) {
			List<MUIElement> children = ((MElementContainer<MUIElement>) container).getChildren();
			children.add(Math.max(0, Math.min(index, children.size())), part);
		}
		return part;
	}

	/** Every part of the perspective, also those shared through placeholders; empty for an unknown id. */
	public static List<MPart> getAllPartList(MApplication app, EModelService modelService, String perspectiveId) {
		List<MPart> list = new ArrayList<>();
		MUIElement perspective = perspectiveId == null ? null : modelService.find(perspectiveId, app);
		if (!(perspective instanceof MPerspective)) {
			return list;
		}
		list.addAll(modelService.findElements(perspective, null, MPart.class, null));
		for (MPlaceholder placeholder : modelService.findElements(perspective, null, MPlaceholder.class, null)) {
			if (placeholder.getRef() instanceof MPart && !list.contains(placeholder.getRef())) {
				list.add((MPart) placeholder.getRef());
			}
		}
		return list;
	}

	public static boolean isFixedPart(MPart part) {
		return part != null && part.getTags().contains(FIXED_PART_TAG);
	}

	/** Pins an unpinned part and unpins a pinned one. */
	public static void setToggleFixedPart(MPart part) {
		if (!part.getTags().remove(FIXED_PART_TAG)) {
			part.getTags().add(FIXED_PART_TAG);
		}
	}
}
