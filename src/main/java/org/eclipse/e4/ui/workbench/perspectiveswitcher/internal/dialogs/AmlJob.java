package org.eclipse.e4.ui.workbench.perspectiveswitcher.internal.dialogs;

import com.brametix.model.app.AppDescriptor;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled "rlJob" of AMScheduler: the start-up call (AppDescriptor.amsl). Once it succeeded the job
 * data "RPC call success" is set and the job removed; a failed run is tried again by the next firing.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class AmlJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(AmlJob.class);
	static final String SUCCESS = "RPC call success";

	@Override
	public void execute(JobExecutionContext context) {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		if (!data.getBoolean(SUCCESS)) {
			try {
				AppDescriptor.getInstance().amsl();
				data.put(SUCCESS, true);
			} catch (RuntimeException e) {
				logger.warn("rlJob call failed", e);
				return;
			}
		}
		try {
			context.getScheduler().deleteJob(context.getJobDetail().getKey());
		} catch (SchedulerException e) {
			logger.warn("rlJob delete failed", e);
		}
	}
}
