/*
 * Adds a site to the selected group. execute needs a parent, opens the site dialog and copies the
 * parent's fav type onto the new entity. It then schedules a Job that runs the thumbnailer on the
 * UI thread. The thumbnailer's onCompleted callback sets the image, assigns a time-based id,
 * inserts the row and posts a refresh event. The insert lives only in that callback, so a site is
 * stored only once its screenshot completes. canExecute allows only FavSiteEntity selections with
 * an empty URL, that is, groups.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.FavSiteAddModifyDialog;
import com.brametix.app.util.WebSiteThumbnailer;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Favorite 사이트 추가 Handler
 * 
 *
 */
public class FavSiteAddHandler {

	@Inject	IEventBroker eventBroker;
	/**
	 * Used to move work from the job thread to the UI thread, both for the thumbnailer and for the
	 * error dialog.
	 */
	@Inject UISynchronize sync;
	
	
	@Execute
	public void execute(Shell shell
						, @Named(IServiceConstants.ACTIVE_PART) MPart aPart
						, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional FavSiteEntity parent) {

		
		// parent is null when no FavSiteEntity is the active selection, so the user is told and
		// nothing is created.
		if(parent == null) {
			AMDialog.inform("사이트를 추가할 그룹이 선택되지 않았습니다.");
			return;
		}
		
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
        
        FavSiteAddModifyDialog dlg = new FavSiteAddModifyDialog(shell, parent, null, mediaType);
        // Any dialog result other than OK ends the command with nothing stored.
        if( dlg.open() != Dialog.OK) {
        	return;
        }
        
        FavSiteEntity favSiteEntity = dlg.getEntity();
        if(favSiteEntity != null) {
			
        	// A site takes its group's fav type, not the current media type used when adding
        	// groups.
        	favSiteEntity.setFavType(parent.getFavType());
        	
        	//캡쳐작업 처리하기
        	Job job = Job.create("FavSiteAdd", monitor->{

        	    // The single unit of work only drives the progress display; it is closed by
        	    // monitor.done below.
        	    monitor.beginTask("사이트 이미지 생성중..", 1); 

                try {
                	    
                	    //이때는 사이트 이미지 생성하기
                		sync.syncExec(()->{
                	        WebSiteThumbnailer webThumb = new WebSiteThumbnailer();
                	        webThumb.setListener( new WebSiteThumbnailer.WebSiteThumbnailListener() {
                				@Override
                				public void onCompleted(byte[] imgData) {
                					favSiteEntity.setFavImage(imgData);

        				        	// The id is assigned only once the image arrives, just before
        				        	// the insert.
        				        	favSiteEntity.setFavSiteId(System.currentTimeMillis());
        				        	AMDB.getFavSiteDB().insertFavSite(favSiteEntity);
        				    
        				        	eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", favSiteEntity);
        					 	
                				}// end of onCompleted(byte[] imgData)-------------
        				 		
                	        	});
                	        webThumb.createScreenShot(favSiteEntity.getFavUrl());
                		});//end of sync.syncExec()---------
        		
	                // Cancellation is checked only after the screenshot runnable has returned, so
	                // it cannot stop a capture already started.
	                if ( monitor.isCanceled() ) return Status.CANCEL_STATUS;
    	        } catch(Exception e) {
    	           // Errors are printed, shown to the user and end the job with an error status.
    	           e.printStackTrace();
    	           // asyncExec shows the dialog without making the job thread wait for the user.
    	           sync.asyncExec(() -> AMDialog.error("사이트 이미지 생성 중 오류가 발생했습니다. : " + e.getMessage()));
    	           return Status.error(e.getMessage(), e);
    	        
    	        }
    	        monitor.done();
    	        return Status.OK_STATUS;
    	        
        	});

        	// schedule returns at once, so execute finishes before the site is captured and
        	// stored.
        	job.schedule();//job 수행하기
        	
        	
        }

	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem
								, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		//선택 객체가 그룹일 경우만 허용한다.
		if(selection instanceof FavSiteEntity) {
			FavSiteEntity fav = (FavSiteEntity)selection;
			// This is the inverse of the group-add rule: a FavSiteEntity without a URL is a group
			// and enables the command. Null, other types and sites give false.
			if(Utils.isEmpty(fav.getFavUrl())) {
				return true;
			}
		}
		
		return false;
	}
	

	
}
