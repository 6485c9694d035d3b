/*
 * Keeps one Quartz scheduler for the app and registers its start-up jobs on it. getInstance
 * creates the single AMScheduler and calls init, which builds the scheduler from
 * StdSchedulerFactory and starts it. getScheduler, scheduleJob, startPrepareSchedule and main all
 * use that shared field. shutdown stops the scheduler without waiting for running jobs and sets
 * the field to null.
 */
package com.brametix.app.schedule;

import com.brametix.app.schedule.job.AppPrepareJob;
import com.brametix.app.schedule.job.CachePreLoadJob;
import com.brametix.app.schedule.job.TestJob;
import com.brametix.logger.util.LoggerUtil;

import org.eclipse.e4.ui.workbench.perspectiveswitcher.internal.dialogs.AmBCJob;
import org.eclipse.e4.ui.workbench.perspectiveswitcher.internal.dialogs.AmlJob;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMScheduler {

	private static Logger logger = LoggerFactory.getLogger(AMScheduler.class);
    /**
     * Set on the first getInstance call; shutdown leaves it as it is.
     */
    private static AMScheduler instance = null;
    private Scheduler scheduler;

    private AMScheduler() {

    }

    public static AMScheduler getInstance() {
        if (instance == null) {
            instance = new AMScheduler();
            // init runs right after construction, so the returned instance already holds a started
            // scheduler unless creating it failed.
            instance.init();
        }

        return instance;
    }

    private void init(){
    	try{
    		if(scheduler == null){
    		    // If getScheduler throws, the field stays null; if start throws, the field holds a
    		    // scheduler that was never started. In both cases the exception is only printed.
    		    scheduler = new StdSchedulerFactory().getScheduler();
    			scheduler.start();
    			logger.debug("AMScheduler started..");
    		}
        }
    	catch(SchedulerException e){
    		e.printStackTrace();
    	}
    }

    // get the Scheduler Instance
    public Scheduler getScheduler() {
        return scheduler;
    }
    
    
    public void shutdown() {
    	try {
    		// 실행 중인 job의 완료를 기다리지 않고 scheduler를 종료
    		scheduler.shutdown(false);
    		// From here on, scheduleJob and startPrepareSchedule dereference a null field.
    		scheduler = null;
    		
    		logger.debug("AMJob 스케줄러가 종료되었습니다.");
    	}
    	catch (SchedulerException e) {
    		e.printStackTrace();
    	}
    }

    
    /**
     * Quartz throws if a job with the same key is already stored.
     */
    public void scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {    
        scheduler.scheduleJob(jobDetail, trigger);
    }

    
	/**
	 * The job keys are fixed, so calling this twice on the same scheduler makes Quartz reject the
	 * first duplicate key with an exception. Jobs scheduled before that call stay in place.
	 */
	public void startPrepareSchedule() throws SchedulerException {
    	// BC job: 즉시 시작, 180초 간격으로 2회 반복
        JobDetail jobDetail = JobBuilder.newJob(AmBCJob.class)
                .withIdentity("BCJob", "AMGroup").build();

        // Repeat count 2 means three firings: at start, after 180 s and after 360 s.
        SimpleTrigger trigger = (SimpleTrigger)TriggerBuilder.newTrigger()
                .withIdentity("BCJobTrigger", "AMGroup")
                .startNow()
                .withSchedule(SimpleScheduleBuilder.
                		simpleSchedule().withIntervalInSeconds(180).withRepeatCount(2))
                .build();

        scheduler.scheduleJob(jobDetail, trigger);
        
        
        // The rl job is added only when isencsesefse returns false. Its data map carries "RPC call
        // success" set to false.
        if(!LoggerUtil.isencsesefse()) {
        	JobDetail rlJob = JobBuilder.newJob(AmlJob.class)
                    .withIdentity("rlJob", "AMGroup").usingJobData("RPC call success", false)
                    .build();

            // Repeat count 1 gives two firings, at start and 180 s later.
            SimpleTrigger rlJobTrigger = (SimpleTrigger)TriggerBuilder.newTrigger()
                    .withIdentity("rlTrigger", "AMGroup")
                    .startNow()
                    .withSchedule(SimpleScheduleBuilder.
                    		simpleSchedule().withIntervalInSeconds(180).withRepeatCount(1))
                    .build();

            scheduler.scheduleJob(rlJob, rlJobTrigger);
        }
       
        // App Load 후 한번 실행
        JobDetail prepareJob = JobBuilder
        		.newJob(AppPrepareJob.class)
        		.withIdentity("AppPrepareJob", "AMGroup")
        		.build();

        // Without startNow, the builder's start time defaults to the moment of build. The default
        // simple schedule fires once.
        SimpleTrigger prepareJobTrigger = TriggerBuilder.newTrigger()
                .withIdentity("AppPrepareTrigger", "AMGroup")
                .withSchedule(
                		SimpleScheduleBuilder.simpleSchedule())
                .build();

        scheduler.scheduleJob(prepareJob, prepareJobTrigger);
        
        // App Load 후 캐시 데이터 Load Job
        JobDetail cacheLoadJob = JobBuilder
        		.newJob(CachePreLoadJob.class)
        		.withIdentity("CachePreLoadJob", "AMGroup")
        		.build();

        SimpleTrigger cacheLoadJobTrigger = TriggerBuilder.newTrigger()
                .withIdentity("CachePreLoadTrigger", "AMGroup")
                .withSchedule(
                		SimpleScheduleBuilder.simpleSchedule())
                .build();

        scheduler.scheduleJob(cacheLoadJob, cacheLoadJobTrigger);
	}
	
	
	
	/**
	 * Schedules TestJob every 10 s for up to three firings. TestJob deletes itself on its first
	 * run, so it normally runs once.
	 */
	public static void main(String[] args) {
		try {
	        Scheduler sch = AMScheduler.getInstance().getScheduler();

	        JobDetail jobDetail = JobBuilder
	        		.newJob(TestJob.class)
	        		.withIdentity("testJob", "Test")
	        		.build();

	        SimpleTrigger trigger = TriggerBuilder.newTrigger()
	                .withIdentity("testJobTrigger", "Test")
	                .startNow()
	                .withSchedule(
	                		SimpleScheduleBuilder
	                		.simpleSchedule()
	                		.withIntervalInSeconds(10)
	                		.withRepeatCount(2))
	                .build();

	        sch.scheduleJob(jobDetail, trigger);
	        
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }

	}
}
