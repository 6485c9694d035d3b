/*
 * Shows help for the active part. HelpUrlService maps the part to a help URL. When that URL is
 * non-empty, the help web part is shown and the URL is posted on the help topic. With no active
 * part or no URL, nothing happens.
 */
package com.brametix.app.handlers;

import com.brametix.core.service.HelpUrlService;
import com.brametix.core.service.IAMPartService;
import com.brametix.util.Utils;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Help Part Handler
 * 
 *
 */
public class HelpPartHandler {

	@Inject	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart
            , IAMPartService amPartService) {
		
		if(mPart == null) return;

       	String helpUrl = HelpUrlService.getInstance().getHelpUrl(mPart);
		if(Utils.isNotEmpty(helpUrl)) {
			// The part is shown first, then the URL is posted, so the part is in place before the
			// event goes out.
			amPartService.showPart("com.brametix.app.partdescriptor.HelpWebPart", false);
			eventBroker.post("TOPIC_BRAMETIX/HELP", helpUrl);
		}

     	
	}

}
