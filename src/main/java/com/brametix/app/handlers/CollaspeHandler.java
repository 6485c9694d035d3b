/*
 * Collapses every node in the active part. A table part collapses through its own collapseAll, and
 * the main tree part collapses the tree viewer inside its selection viewer. The table check runs
 * first, and any other kind of part is left unchanged.
 */
package com.brametix.app.handlers;

import com.brametix.app.parts.tree.AMMainTreePart;
import com.brametix.core.parts.AbstractTablePart;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class CollaspeHandler {

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		if(aPart.getObject() instanceof AbstractTablePart) {
			AbstractTablePart<?> part = (AbstractTablePart<?>)aPart.getObject();
			part.collapseAll();
		}
		else if(aPart.getObject() instanceof AMMainTreePart) {
			AMMainTreePart part = (AMMainTreePart)aPart.getObject();
			part.getSelectionViewer().getTreeViewer().collapseAll();
		}

	}
	

}
