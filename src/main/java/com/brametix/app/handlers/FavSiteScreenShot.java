/*
 * Refreshes the stored screenshot of a favourite site picked in a gallery. execute reads the
 * selected GalleryItem's data. For a FavSiteEntity with a URL, it asks for confirmation and then
 * runs the thumbnailer through syncExec, without a background Job. The listener replaces the
 * image, updates the existing row and posts a refresh event. canExecute enables for any
 * GalleryItem, so the entity and URL checks happen only in execute.
 */
package com.brametix.app.handlers;

import com.brametix.app.util.WebSiteThumbnailer;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Favorite 사이트 스크린샷 이미지 갱신 Handler
 * 
 *
 */
public class FavSiteScreenShot {

	@Inject	IEventBroker eventBroker;
	@Inject UISynchronize sync;
	
	@Execute
	public void execute(Shell shell
						, @Named(IServiceConstants.ACTIVE_PART) MPart aPart
						, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional GalleryItem favItem) {

		// favItem is null when the active selection is not a GalleryItem.
		if(favItem == null) return;
		
		
		Object data = favItem.getData();
		// Gallery items whose data is not a FavSiteEntity are ignored without a message.
		if(data instanceof FavSiteEntity) {
			FavSiteEntity entity = (FavSiteEntity)data;

			if(Utils.isEmpty(entity.getFavUrl())) {
				AMDialog.inform("사이트 주소가 존재하지 않습니다.");
				return;
			}
			
			// Confirmation is asked only after the URL check, so the user is never asked about a
			// site that cannot be captured.
			if(AMDialog.isConfirmed("해당 사이트의 스크린샷 이미지를 갱신하시겠습니까?") && entity != null) {
		        try {
					// syncExec runs the capture on the UI thread, where the thumbnailer's widgets
					// must be created.
					sync.syncExec(()->{
				        WebSiteThumbnailer webThumb = new WebSiteThumbnailer();
				        webThumb.setListener( new WebSiteThumbnailer.WebSiteThumbnailListener() {
							@Override
							public void onCompleted(byte[] imgData) {
								entity.setFavImage(imgData);

					        	// update rather than insert, because the entity already exists and
					        	// keeps its id.
					        	AMDB.getFavSiteDB().updateFavSite(entity);
					    
					        	eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
						 	
							}// end of onCompleted(byte[] imgData)-------------
						 		
					        });
				        webThumb.createScreenShot(entity.getFavUrl());
				        
					});//end of sync.syncExec()---------
					
	    	        } catch(Exception e) {
	    	           // Failures here are only printed; the user sees no dialog.
	    	           e.printStackTrace();
	    	        
		        }
			}
			
		}//end of if()-----------------------
		
		
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem
								, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		// Any GalleryItem enables the command, whatever its data holds.
		if(selection instanceof GalleryItem) {
			return true;
		}
		
		return false;
	}

}
