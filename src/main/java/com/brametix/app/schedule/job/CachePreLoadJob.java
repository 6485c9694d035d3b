/*
 * Quartz job that makes one category-name lookup through LangService and discards the result, so
 * the category data is loaded before other code needs it.
 */
package com.brametix.app.schedule.job;

import com.brametix.model.service.LangService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachePreLoadJob implements Job {

	protected static Logger logger = LoggerFactory.getLogger(CachePreLoadJob.class);

	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		
		// 카테고리 캐시를 미리 로드
		LangService.getInstance().getCategoryKorName("Temp");
		
		logger.debug("App prepare job : category loaded in LangService");
	}
}
