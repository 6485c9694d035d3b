/*
 * Refreshes the active part when it is an AMPart, by scheduling a background job that hands the
 * refresh back to the UI thread; any other part is ignored.
 */
package com.brametix.app.handlers;

import com.brametix.core.parts.AMPart;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class RefreshHandler {
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart part) {
		
		Object obj = part.getObject();
		if (obj instanceof AMPart) {
			
			AMPart amPart = (AMPart)obj;
			
			Job job = Job.create("Refresh", monitor -> {
				// syncExec runs refresh on the UI thread and blocks the job until refresh returns.
				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						amPart.refresh();
					}
				});
			});
			
			job.schedule();
		}

	}
	
}
