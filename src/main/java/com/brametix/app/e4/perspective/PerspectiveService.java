/*
 * Instance-based perspective lookup and switching, keeping the type of the last perspective it was
 * asked to open. openPerspective resolves the needed services from the given context, and
 * findPerspective wraps a model lookup in an Optional.
 */
package com.brametix.app.e4.perspective;

import com.brametix.model.type.PerspectiveType;

import java.util.List;
import java.util.Optional;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * @deprecated
 * - static 메소드 사용
 */
@Deprecated
public class PerspectiveService {
	public PerspectiveType currentPerspective = PerspectiveType.Main;

	public PerspectiveType getCurrentPerspective() {
		return currentPerspective;
	}

	public void openPerspective (IEclipseContext context, PerspectiveType perspectiveID) {
		// The field is updated before the lookup, so it changes even when the switch below fails.
		currentPerspective = perspectiveID;

		MApplication application = context.get(MApplication.class);
		EPartService partService = context.get(EPartService.class);
		EModelService modelService = context.get(EModelService.class);

		List<MPerspective> perspective = modelService.findElements(application, perspectiveID.getID(), MPerspective.class, null);
		// If no perspective has that id, get(0) throws IndexOutOfBoundsException.
		partService.switchPerspective(perspective.get(0));
	}

	public Optional<MPerspective> findPerspective(MApplication application, EModelService emps, PerspectiveType perspectiveID) {
		MUIElement element = emps.find(perspectiveID.getID(), application);
		// A null result or an element of another type both give an empty Optional.
		if (element instanceof MPerspective) {
			return Optional.of((MPerspective) element);
		} else {
			return Optional.empty();
		}
	}
}
