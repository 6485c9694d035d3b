/*
 * Changes the current media type from a tool item or menu item. Each item carries a mediaType
 * command parameter. execute acts only when the item is selected after the click. mediaTypeChange
 * then parses the parameter with MediaType.valueOf and stores it in AMPropService. It posts
 * CHANGED_MediaType only when the value differs from the previous one. canExecute always returns
 * true.
 */
package com.brametix.app.handlers;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Shell;

/**
 * 미디어 선택시 Handler
 * 
 *
 */
public class MediaViewHandler {

	@Inject EModelService modelService;
	@Inject MApplication app;
	@Inject EPartService partService;
	@Inject	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart aPart
			, @Named("com.brametix.app.commandparameter.mediaType") String param
			, MItem mItem) {

		
		// Items that are neither tool items nor menu items do nothing.
		if(mItem instanceof MToolItem) {
			MToolItem toolItem = (MToolItem)mItem;
			// An item that ends up unselected is ignored, so only a selected item sets its media
			// type.
			if(toolItem != null && toolItem.isSelected()) {
				mediaTypeChange(toolItem, param);
			}
		} else if(mItem instanceof MMenuItem) {
			MMenuItem menuItem = (MMenuItem)mItem;
			if(menuItem != null && menuItem.isSelected()) {
				mediaTypeChange(menuItem, param);
			}
		}
		

	}

    private void mediaTypeChange(MItem mItem, String param) {
		
		// valueOf needs the parameter to match a constant name exactly, case included. Any other
		// string throws IllegalArgumentException, and null throws NullPointerException, before
		// anything is stored.
		MediaType  newMediaType = MediaType.valueOf(param);
		// The old value is read before the set below, or the comparison would always see them
		// equal.
		MediaType  oldMediaType = AMPropService.getInstance().getMediaType();
			
		// The value is stored even when unchanged; only the event is skipped in that case.
		AMPropService.getInstance().setMediaType(newMediaType);

		//미디어 타입이 변경이 있을 경우 전파해야한다.
		if(oldMediaType != newMediaType) {
			eventBroker.post("TOPIC_BRAMETIX/CHANGED_MediaType", newMediaType);
		}
    }

	@CanExecute
	public boolean canExecute(@Named("com.brametix.app.commandparameter.mediaType") String param) {
		return true;
	}

	

}
