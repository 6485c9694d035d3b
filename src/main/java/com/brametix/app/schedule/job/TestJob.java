/*
 * Quartz test job that prints a line and then deletes its own job from the scheduler. In Quartz,
 * deleting a job also removes its triggers, so no later repeat fires.
 */
package com.brametix.app.schedule.job;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TestJob implements Job {

	public TestJob() {
	
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		System.out.println("call test 1");
		deleteJob(context);
	}
	public void deleteJob(JobExecutionContext context) {

		try {
			// Uses the running job's own key, so only this JobDetail is removed.
			context.getScheduler().deleteJob(context.getJobDetail().getKey());
			System.out.println("delete test job");
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
}
