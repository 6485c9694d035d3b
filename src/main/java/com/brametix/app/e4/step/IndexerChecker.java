/*
 * Brings four stored indexes up to version 2 at startup, reading each stored version from
 * AMPropService and handling each index on its own. The file and master indexes are cleared and
 * rebuilt, the Lire index is only cleared, and the timeline index is upgraded in place. After each
 * index's work, its version property is set to 2 and saved at once, so a failure in a later step
 * does not undo the earlier ones.
 */
package com.brametix.app.e4.step;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.indexer.service.LireService;
import com.brametix.indexer.service.TimelineService;

/**
 * Index 버전 로드하여 버전판단하여 처리한다.
 *
 */
public class IndexerChecker {
	
	public static void check(){
		
		int fileIndexVersion = AMPropService.getInstance().getInt(PropType.IndexFile_Version);
		int masterIndexVersion = AMPropService.getInstance().getInt(PropType.IndexMaster_Version);
		int lireIndexVersion = AMPropService.getInstance().getInt(PropType.IndexLire_Version);
		int timelineIndexVersion = AMPropService.getInstance().getInt(PropType.TimelineIndex_Version);
		
		// Versions 0 and 1 both take this path; version 2 or higher skips it.
		if( fileIndexVersion < 2 ){
			/* File Index 업데이트 */
			AMIndexService.getInstance().clearIndex(IndexerType.AMFile);	//기존인덱스 삭제
			System.out.println(">> Clear Index : AMFile");
			
			AMIndexService.getInstance().reIndexMovieFile();		//신규인덱스 생성
			System.out.println(">> Upgrade Index complete : AMFile");
			
			// The version is written only after the rebuild returns, so a crash during the rebuild
			// leaves it below 2, and the clear and rebuild repeat on the next start.
			AMPropService.getInstance().setProp(PropType.IndexFile_Version, 2L);
			AMPropService.getInstance().save();
		}
		if( masterIndexVersion < 2 ){
			/* Master Index 업데이트 */
			AMIndexService.getInstance().clearIndex(IndexerType.Master);
			System.out.println(">> Clear Index : Master");
			AMIndexService.getInstance().reIndexMaster();
			System.out.println(">> Upgrade Index complete : Master");
			
			AMPropService.getInstance().setProp(PropType.IndexMaster_Version, 2L);
			AMPropService.getInstance().save();
		}
		if( lireIndexVersion < 2 ){
			/* Lire Index 업데이트 */
			LireService.getInstance().clear();
			System.out.println(">> Clear Index : Lire");
			AMPropService.getInstance().setProp(PropType.IndexLire_Version, 2L);
			AMPropService.getInstance().save();
		}
		if( timelineIndexVersion < 2){
			/* Timeline Index 업데이트 */
			TimelineService.getInstance().upgradeTime();
			System.out.println(">> Update Index : Timeline");
			AMPropService.getInstance().setProp(PropType.TimelineIndex_Version, 2L);
			AMPropService.getInstance().save();
		}
	}
}
