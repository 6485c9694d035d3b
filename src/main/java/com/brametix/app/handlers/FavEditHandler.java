/*
 * Edits a favorite site or site group taken from the selection, either directly or through a
 * gallery item. A group goes through the group dialog and is stored and refreshed at once, while a
 * site goes through the site dialog. Both then reach a background job. For an entity with a URL,
 * that job captures a screenshot on the UI thread. When the thumbnailer reports back, the image is
 * stored with the entity and a refresh event is posted.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.FavGroupAddModifyDialog;
import com.brametix.app.dialog.FavSiteAddModifyDialog;
import com.brametix.app.util.WebSiteThumbnailer;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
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
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class FavEditHandler {
	@Inject 
	IEventBroker eventBroker;
	@Inject 
	UISynchronize sync;

	
	@Execute 
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, 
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
		
		// The current media type from the preferences is passed to whichever dialog opens.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		FavSiteEntity modifyEntity = null;
		if(entity.isSiteGroup()) {
			FavGroupAddModifyDialog dlg = new FavGroupAddModifyDialog(shell, null, entity, mediaType);
			// getEntity() opens the dialog itself and returns null unless OK was pressed.
			if( (modifyEntity = dlg.getEntity()) == null) {
				return;
			}
			// A group has no URL, so the thumbnail job below never stores it; the new name is stored here.
			AMDB.getFavSiteDB().updateFavSite(modifyEntity);
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", modifyEntity);
		}
		else {
			FavSiteAddModifyDialog dlg = new FavSiteAddModifyDialog(shell, null, entity, mediaType);
			if( dlg.open() != Window.OK) {
				return;
			}
			// For a site, this method stores nothing directly. updateFavSite runs only in the
			// thumbnail callback below, which needs a non-empty URL.
			modifyEntity = dlg.getEntity();
		}

		// An effectively final copy, so the job and listener lambdas can capture it.
		FavSiteEntity fEntity = modifyEntity;
		Job job = Job.create("FavSiteAdd", monitor -> {
			monitor.beginTask("사이트 이미지 수정..", 1);
			try {
				if(Utils.isNotEmpty(fEntity.getFavUrl()))
				sync.syncExec(() -> {
					WebSiteThumbnailer webThumb = new WebSiteThumbnailer();
					webThumb.setListener (new WebSiteThumbnailer.WebSiteThumbnailListener() {
						@Override
						public void onCompleted(byte[] imgData) {
							fEntity.setFavImage(imgData);
							AMDB.getFavSiteDB().updateFavSite(fEntity);
							
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", fEntity);
						}
					});
					webThumb.createScreenShot(fEntity.getFavUrl()); 
				});
				// Cancellation is checked only after the UI block has run. Any exception is
				// printed, and the job still returns OK.
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
			}catch(Exception e) {
				e.printStackTrace();
			}
			monitor.done();
			return Status.OK_STATUS;
		});
		job.schedule();

	}
	
	@CanExecute 
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Enabled for a direct entity or any gallery item. execute returns early when the item
		// holds no FavSiteEntity.
		if( !(selection instanceof FavSiteEntity) && !(selection instanceof GalleryItem)) {
			return false;
		}
		return true;
	}
}
