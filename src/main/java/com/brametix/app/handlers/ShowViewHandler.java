/*
 * Lets the user pick views from a dialog and shows each one. For each chosen descriptor it
 * searches for existing parts with the descriptor's element id. A single-instance part is reused,
 * and a multi-instance part reuses the first instance not marked to be rendered. When nothing is
 * reused, a new part is created and placed by PartInstantiator, and the part is then activated.
 */
package com.brametix.app.handlers;

import com.brametix.app.e4.PartInstantiator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.e4.ui.workbench.swt.internal.copy.ShowViewDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Suppresses the restriction warnings from using the internal ShowViewDialog.
 */
@SuppressWarnings("restriction")
public class ShowViewHandler {

	@Inject
	private EPartService partService;

	@Inject
	private MApplication application;
	
	@Inject
	private EModelService modelService;
	 
	@Inject
	PartInstantiator partInstantiator;

	@Execute
	public void execute(IEclipseContext context, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) 
			throws InvocationTargetException, InterruptedException {
		
		ShowViewDialog dialog = new ShowViewDialog(shell, application, context);
		dialog.open();

		// Cancel or close shows nothing.
		if (dialog.getReturnCode() != Window.OK)
			return;

		MPartDescriptor[] selection = dialog.getSelection();
		for (MPartDescriptor part : selection)
			showPart(part);
	}

	private void showPart(MPartDescriptor descriptor) {
		if (descriptor == null)
			return;

		MPart part = null;
		List<MPart> siblings = modelService.findElements(application, descriptor.getElementId(), MPart.class, null);
		if (!siblings.isEmpty()) {
			// if the part proposes multiple instances, then reuse a hidden
			// instance or create a new one. Otherwise, stack and activate an
			// existing instance.
			if (descriptor.isAllowMultiple()) {
				for (MPart sibling : siblings) {
					// A rendered instance is left alone, so if every sibling is rendered the loop
					// leaves part null and a new instance is created.
					if (!sibling.isToBeRendered()) {
						part = sibling;
						part.setToBeRendered(true);
						break;
					}
				}
			} else {
				// Only the first match is used, and marking it to be rendered brings it back if it
				// was hidden.
				part = siblings.get(0);
				part.setToBeRendered(true);
			}
		}

		if (part == null) {
			part = partService.createPart(descriptor.getElementId());
			partInstantiator.addPartToAppropriateContainer(part, descriptor);
		}

		partService.showPart(part, PartState.ACTIVATE);
	}
	
}
