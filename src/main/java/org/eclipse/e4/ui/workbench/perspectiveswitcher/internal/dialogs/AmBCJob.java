/*
 * Quartz job that only calls AppDescriptor.bcStatusRefresh. DisallowConcurrentExecution keeps two
 * firings of the same job detail from overlapping.
 */
package org.eclipse.e4.ui.workbench.perspectiveswitcher.internal.dialogs;

import com.brametix.model.app.AppDescriptor;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/** Scheduled "BCJob" of AMScheduler: refreshes the BC status (AppDescriptor.bcStatusRefresh). */
@DisallowConcurrentExecution
public class AmBCJob implements Job {

	@Override
	public void execute(JobExecutionContext context) {
		AppDescriptor.getInstance().bcStatusRefresh();
	}
}
