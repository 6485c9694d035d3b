/*
 * A command handler that clears the message view, but only when the active part's object is a
 * MessagePart.
 */
package com.brametix.app.parts.message;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class ClearHandler {
	@Execute
	public void execute(final Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {         
		Object partObj = aPart.getObject();
		// The instanceof test also fails for a null object, so any other active part is left
		// untouched.
		if( partObj instanceof MessagePart) {
			((MessagePart)aPart.getObject()).clear();		
		}
    }
}
