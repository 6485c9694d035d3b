/*
 * Looks the given id up among the MPerspective elements of the application model and switches the
 * part service to the first match. A missing or empty id, or an id that no perspective has, leaves
 * the current perspective as it is.
 */
package org.eclipse.e4.ui.workbench.perspectiveswitcher.handlers;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Handles org.eclipse.e4.ui.perspectives.showPerspective: switches to the perspective with the given id.
 */
public class ShowPerspectiveHandler {

	@Execute
	public void execute(MApplication application, EModelService modelService, EPartService partService,
			@Optional @Named("org.eclipse.e4.ui.perspectives.parameters.perspectiveId") String perspectiveId) {
		if (perspectiveId == null || perspectiveId.isEmpty()) {
			return;
		}
		// A null tag list means the search filters only by id and type.
		List<MPerspective> perspectives = modelService.findElements(application, perspectiveId, MPerspective.class, null);
		if (!perspectives.isEmpty()) {
			partService.switchPerspective(perspectives.get(0));
		}
	}
}
