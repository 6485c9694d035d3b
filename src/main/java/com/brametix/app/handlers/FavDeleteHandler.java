/*
 * Deletes a favorite site or site group, selected either directly as an entity or as a gallery
 * item carrying one. An entity with an empty URL is treated as a group, and its confirmation warns
 * that its sites are removed too. After the user confirms, the database deletes the entity and an
 * event tells views to update.
 */
package com.brametix.app.handlers;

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
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class FavDeleteHandler {
	@Inject 
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, 
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional  Object obj) {
		if(obj == null)
			return;
		
		FavSiteEntity entity = null;
		if(obj instanceof FavSiteEntity) {
			entity = (FavSiteEntity)obj;
		}
		else if(obj instanceof GalleryItem) {
			GalleryItem item = (GalleryItem)obj;
			if(!(item.getData() instanceof FavSiteEntity))
				return;
			entity = (FavSiteEntity)item.getData();
		}
		else 
			return;
			
		if(Utils.isEmpty(entity.getFavUrl())) {
			if(!AMDialog.isConfirmed("선택한 그룹을 삭제 하시겠습니까?\n포함하고 있는 사이트도 모두 삭제 됩니다."))
				return;
		}
		else {
			if(!AMDialog.isConfirmed("선택한 사이트를 삭제 하시겠습니까?"))
				return;
		}

		AMDB.getFavSiteDB().deleteFavSite(entity);
		
		// The event depends on the form of the selection. A direct entity gets a refresh event. A
		// gallery item gets a deleted event that carries the item itself, not its entity.
		if(obj instanceof FavSiteEntity) { // TODO : 둘 중에 하나로 정리하자. 
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", obj);
		}
		else {
			eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", obj);
		}
	}
	
	@CanExecute 
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Only a selected entity or gallery item enables the command. execute still returns early
		// for a gallery item that holds no FavSiteEntity.
		if( !(selection instanceof FavSiteEntity) && !(selection instanceof GalleryItem)) {
			return false;
		}
		return true;
	}
}
