/*
 * Forwards the first selected tree element to three places: the workbench selection service, the
 * part service, which is asked to show a part for it, and an event-broker topic.
 */
package com.brametix.app.parts.tree.favsite;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.FavSiteEntity;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Its fields are filled by injection, so it must be created through ContextInjectionFactory, as
 * FavTreeViewer does.
 */
public class FavSelectionListener implements	ISelectionChangedListener 
{
	@Inject private ESelectionService selectionService;
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
		
	FavSiteEntity selectedFavSite;
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
		if (event.getSelection() instanceof IStructuredSelection) 
		{
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Only the first element counts. An empty selection yields null and does nothing, and
			// an element of another type throws on the cast.
			selectedFavSite = (FavSiteEntity) selection.getFirstElement();
			
			if (selectedFavSite != null) 
			{
				selectionService.setSelection(selectedFavSite);
				
				amPartService.showPart(selectedFavSite, false);
				
				// post delivers the event asynchronously, after this handler returns.
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectedFavSite);
			}
		}
    }
}
