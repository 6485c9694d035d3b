/*
 * Quartz job that runs three independent start-up stages: a VLC check through PlayerService, index
 * checks that rebuild the AMDB and timeline indexes and record their versions in the config, and
 * deletion of entries in the temp directory. Each stage has its own catch, so a failure in one
 * stage does not stop the next.
 */
package com.brametix.app.schedule.job;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.indexer.service.AMDBIndexer;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.player.service.PlayerService;

import java.io.File;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPrepareJob implements Job {
	protected static Logger logger = LoggerFactory.getLogger(AppPrepareJob.class);
	
	// Vlc player 준비
	// Index 준비
	// 임시 파일 삭제  
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// The returned value is discarded.
		PlayerService.getInstance().isVLCLoaded();
		
		try {
			if(AMDBIndexer.getInstance().isBroken()) {
				try {
					AMDBIndexer.getInstance().rebuild();
					ConfigManager.instance().indexConfig().versionAMDBIndex 
							= AMDBIndexer.getInstance().getIndexVersionNo();
					ConfigManager.instance().saveBrametixConfig();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// Example: stored version 3 and indexer version 4 leads to a rebuild, then 4 is
				// stored and saved. The next run sees 4 > 4 as false and skips. If rebuild throws,
				// nothing is stored, so the next run tries again.
				if(AMDBIndexer.getInstance().getIndexVersionNo() > ConfigManager.instance().indexConfig().versionAMDBIndex) {
					try {
						AMDBIndexer.getInstance().rebuild();
						ConfigManager.instance().indexConfig().versionAMDBIndex = AMDBIndexer.getInstance().getIndexVersionNo();
						ConfigManager.instance().saveBrametixConfig();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// The timeline index is rebuilt only when broken; there is no version comparison as
			// for AMDB.
			if(TimelineIndexer.getInstance().isBroken()) {
				try {
					TimelineIndexer.getInstance().rebuild();
					ConfigManager.instance().indexConfig().versionTimelineIndex
							= TimelineIndexer.getInstance().getIndexVersionNo();
					ConfigManager.instance().saveBrametixConfig();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			logger.debug("App prepare job : Index check completed");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
		try {
		    String tempDirStr = AppDirConfig.getInstance().getTempDirPath();
		    File tempDir = new File(tempDirStr);
		    if(tempDir.exists()){
		    	// Only direct children are deleted, and the results of delete are ignored. If
		    	// listFiles returns null, the exception it causes lands in the catch below.
		    	for(File file : tempDir.listFiles()){
		    		file.delete();
		    	}
		    }
		    logger.debug("App prepare job : temp file deleted");
		}
		catch (Exception e) {
	    	e.printStackTrace();
	    	logger.error("Temp clean error", e);
	    }
		
	}
}
