/*
 * Adds a favourite group under the current selection. execute builds the group dialog for the
 * current media type. If the dialog yields an entity, execute stamps it with that media type's
 * name and a time-based id, inserts it into the fav-site database and posts a refresh event.
 * canExecute enables the command unless the selection is a FavSiteEntity that has a URL.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.FavGroupAddModifyDialog;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Favorite 사이트 그룹 추가 Handler
 * 
 * 
 *
 */
public class FavGroupAddHandler {

	@Inject	IEventBroker eventBroker;

	
	@Execute
	public void execute(Shell shell
						, @Named(IServiceConstants.ACTIVE_PART) MPart aPart
						, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional FavSiteEntity parent) {

		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
        
        FavGroupAddModifyDialog dlg = new FavGroupAddModifyDialog(shell, parent, null, mediaType);
        // A null entity means nothing was entered, so nothing is stored and no event is posted.
        FavSiteEntity favGroupEntity = dlg.getEntity();
        if(favGroupEntity != null) {
			
        	favGroupEntity.setFavType(mediaType.name());
        	// The id is the current time in milliseconds, read just before the insert.
        	favGroupEntity.setFavSiteId(System.currentTimeMillis());
            AMDB.getFavSiteDB().insertFavSite(favGroupEntity);
    
            // The new entity is the event payload, so listeners on the refresh topic receive the
            // stored group itself.
            eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", favGroupEntity);
           
        }
        
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem
								, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		//선택 객체가 사이트가 아닐 경우만 허용한다.
		if(selection instanceof FavSiteEntity) {
			FavSiteEntity fav = (FavSiteEntity)selection;
			// A FavSiteEntity with a URL is a site rather than a group, and sites cannot hold
			// groups. A null selection or any other type fails the instanceof test and falls
			// through to true.
			if(Utils.isNotEmpty(fav.getFavUrl())) {
				return false;
			}
		}
		
		return true;
	}
	

	

}
