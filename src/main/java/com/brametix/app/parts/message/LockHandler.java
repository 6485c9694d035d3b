/*
 * A command handler that toggles the message view's lock through MessagePart.lock, acting only
 * when the active part's object is a MessagePart.
 */
package com.brametix.app.parts.message;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class LockHandler {
	
	@Execute
	public void execute(final Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {         
		
		Object partObj = aPart.getObject();
		// This check makes the command do nothing while another kind of part is active.
		if( partObj instanceof MessagePart) {
			((MessagePart)aPart.getObject()).lock();		
		}
		
    }
}
