/*
 * Picks the stack a new part goes into and adds the part there. It searches the active perspective
 * of the selected window, or the window itself when no perspective is active. Stacks are tried in
 * order: one matched by the descriptor's category, then the active part's parent stack, then the
 * first stack found. When none of these exists, the part becomes a direct child of the window.
 * @Creatable lets the e4 context create and inject it on demand.
 */
package com.brametix.app.e4;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Places a newly created part: into the stack of the active perspective named by the descriptor's
 * category (a stack id or tag), else into the active part's stack, else into the perspective's first
 * stack.
 */
@Creatable
public class PartInstantiator {

	@Inject private MApplication application;
	@Inject private EModelService modelService;
	@Inject private EPartService partService;

	public void addPartToAppropriateContainer(MPart part, MPartDescriptor descriptor) {
		MWindow window = application.getSelectedElement();
		MPerspective perspective = modelService.getActivePerspective(window);
		MUIElement searchRoot = perspective != null ? perspective : window;
		// A null id and a null tag list match every MPartStack under the root, returned in model
		// search order.
		List<MPartStack> stacks = modelService.findElements(searchRoot, null, MPartStack.class, null);
		MPartStack target = null;
		String category = descriptor.getCategory();
		// A null or empty category skips matching by id or tag and goes straight to the fallbacks.
		if (category != null && !category.isEmpty()) {
			for (MPartStack stack : stacks) {
				// The first stack whose element id, or any of whose tags, equals the category
				// wins.
				if (category.equals(stack.getElementId()) || stack.getTags().contains(category)) {
					target = stack;
					break;
				}
			}
		}
		MPart activePart = partService.getActivePart();
		// The parent may be null or a container that is not a stack; only an MPartStack is taken
		// as the target.
		Object activeStack = activePart == null ? null : activePart.getParent();
		if (target == null && activeStack instanceof MPartStack) {
			target = (MPartStack) activeStack;
		}
		if (target == null && !stacks.isEmpty()) {
			target = stacks.get(0);
		}
		if (target != null) {
			target.getChildren().add(part);
		} else {
			// Reached only when the search root holds no stack at all.
			window.getChildren().add(part);
		}
	}
}
