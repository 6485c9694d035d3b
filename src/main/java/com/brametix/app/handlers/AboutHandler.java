/*
 * Command handler that opens the about dialog as a child of the active shell. The E4 injector
 * supplies that shell through the named ACTIVE_SHELL parameter.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.AboutDialog;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class AboutHandler {
	@Execute 
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IEclipseContext context) {

		AboutDialog about = new AboutDialog(shell);
		about.open();
		
		return;
	}
	
	
}
