/*
 * Steps back through folder history via AMHistoryService. canExecute enables only in the main
 * perspective and, in that case, remembers the tool item. Each FORWARD_BACKWARD event then sets
 * that remembered item's enabled state from hasBackward, so the button changes without waiting for
 * the next canExecute. Until canExecute has run in the main perspective, toolItem is null and
 * events change nothing.
 */
package com.brametix.app.handlers;

import com.brametix.core.service.AMHistoryService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.PerspectiveType;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

/**
 * Backward Folder History 이동 handler
 * 
 */
public class HistoryBackwardHandler {
    
    @Inject AMHistoryService historyService;
    
    /**
     * Set only by canExecute while the main perspective is active; null before that.
     */
    MToolItem toolItem;
    
	@Execute
	public void execute() {
	    historyService.backward();
	}

	@CanExecute
	public boolean canExecute(MToolItem toolItem) {

	    // Outside the main perspective, the command is disabled and the stored tool item is left
	    // unchanged.
	    if(PerspectiveType.Main.getID().equals(AMPropService.getInstance().getActivePerspectiveID())) {
	        this.toolItem = toolItem;
    	    return historyService.hasBackward();
	    } else {
	        return false;
	    }
	    
	}

	
    @Inject @Optional
    public void forwardOrBackwardEvent(@UIEventTopic("TOPIC_BRAMETIX/FORWARD_BACKWARD") AMHistoryService historyService ) {

        if(toolItem != null) {
            // Enabled exactly when there is a step to go back to.
            if(historyService.hasBackward()) {
                toolItem.setEnabled(true);
            } else {
                toolItem.setEnabled(false);
            } 
        }
        
    }
   

}
