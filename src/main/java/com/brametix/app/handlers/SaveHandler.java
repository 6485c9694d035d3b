/*
 * Asks for confirmation and, when the active part is a FolderTablePart, posts a save event
 * followed by an entity-refresh event, each carrying a new empty MyFileFolder.
 */
package com.brametix.app.handlers;

import com.brametix.app.parts.management.folder.FolderTablePart;
import com.brametix.entity.MyFileFolder;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * 변경된 내용을 저장하도록 저장 이벤트를 보낸다. 
 * 활성 파트가 FolderTablePart일 때만 동작한다.
 */
public class SaveHandler {
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		
		// The question is asked before the part check, so it also appears for other parts, which
		// then get no events.
		if (AMDialog.isConfirmed("변경된 정보를 저장하시겠습니까?")
				&& aPart.getObject() instanceof FolderTablePart) { 
			
			eventBroker.post("TOPIC_BRAMETIX/save", new MyFileFolder());
			
			// part를 Refresh한다. 
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", new MyFileFolder());
		}

	}
}
