/*
 * Toggles the fixed state of the active part through PartsHelper. canExecute always returns true,
 * so this handler never disables the tool item.
 */
package com.brametix.app.handlers;

import com.brametix.core.service.PartsHelper;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;

/**
 * Part 고정 Handler
 * 
 *
 */
public class FixedPartHandler {

	@Execute
	public void execute( MToolItem toolItem, @Named(IServiceConstants.ACTIVE_PART) MPart mpart) {
		
		// The handler keeps no state; each run flips the current setting of the given part.
		PartsHelper.setToggleFixedPart(mpart);
		
	}


	@CanExecute
	public boolean canExecute( MToolItem toolItem, @Named(IServiceConstants.ACTIVE_PART) MPart mpart) {

		return true;
	}
	
	
}
