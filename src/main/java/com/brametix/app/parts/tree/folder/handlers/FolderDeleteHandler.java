/*
 * Moves the directory of the selected managed folder to the trash after the user confirms, then
 * removes its record from the folder database. A pre-modify event is sent synchronously first, so
 * its subscribers have handled it before anything changes, and a refresh is posted afterwards.
 * Only the first selected item is used, and the menu entry appears only for a single MyFileFolder
 * that has a parent.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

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

public class FolderDeleteHandler {
	@Inject IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection){
		// Only the first element is acted on; further selected items are ignored.
		if(selection.isEmpty()) return;
		
		// Sent before the type check and the confirmation, so it goes out even when the user
		// declines or the item is not a folder.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");
		if (selection.get(0) instanceof MyFileFolder) {
			MyFileFolder folder = (MyFileFolder) selection.get(0);
			boolean isConfirm = AMDialog.isConfirmed(shell, "\uc8fc\uc758", "\ud3f4\ub354\uc548\uc758 \ud30c\uc77c\ub3c4 \ubaa8\ub450 \uc0ad\uc81c\ub429\ub2c8\ub2e4. \ud3f4\ub354\ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			if(!isConfirm) return;
			
			// The directory goes to the trash first. A failed trash is shown and keeps the record;
			// a missing directory only loses the record. The refresh is posted only when the
			// directory existed, and is handled after this handler returns.
			File dir = new File(folder.getPath());
			if (dir.exists()) {
				try {
					FileUtil.trash(dir);
				} catch (IOException e) {
					e.printStackTrace();
					AMDialog.error(new StringBuilder("\ud3f4\ub354 \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. : ").append(folder.getPath()).toString());
					return;
				}
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
			}
			AMDB.getFolderDB().deleteFolder(folder);
		}
	}

	/**
	 * Requires exactly one MyFileFolder with a non-null parent; folders without a parent never
	 * show the delete entry.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof List) {
			List<?> list = (List<?>) selection;
			if(!list.isEmpty() && list.size() == 1) {
				if(list.get(0) instanceof MyFileFolder) {
					MyFolder folder = (MyFolder) list.get(0);
					if(folder.getParent() != null) {
						menuItem.setVisible(true);
						return true;
					}
				}
			}
		}		
		menuItem.setVisible(false);
		return false;
	}
}
