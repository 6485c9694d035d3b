/*
 * Opens the part named by the elementID command parameter through IAMPartService.showPart. If the
 * shown part's object is an AMPart, it calls refresh on that part. Without an active part or with
 * an empty id, nothing happens.
 */
package com.brametix.app.handlers;

import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.util.Utils;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Part 열기 Handler
 * 
 * 사용자가 클릭한 부분에 대해서 Part 생성 및 열기를 한다.
 * 
 * 
 *
 */
public class OpenPartHandler {

	@Inject IAMPartService amPartService;

	@Execute 
	public void execute(Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart
			, @Named("com.brametix.app.commandparameter.elementID") @Optional String openPartId
	) {

		// No active part means no action, even when an id was given.
		if(mPart == null) {
			return;
		}
    		
		if(Utils.isNotEmpty(openPartId)) {
			    		    
			// showPart may return null, which the next check guards against.
			MPart part = amPartService.showPart(openPartId, true);
			// getObject holds the part's implementation. Only AMPart implementations are
			// refreshed; other parts are just shown.
			if(part != null && part.getObject() instanceof AMPart) {
				((AMPart)part.getObject()).refresh();
			}
		}

	}
	
}
