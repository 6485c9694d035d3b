/*
 * Creates a new subdirectory on disk under the single selected tree folder, using a name the user
 * types, and posts an asynchronous refresh for that parent folder on success. Nothing is written
 * to the folder database here.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;
import java.util.List;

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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FolderCreateHandler {
	@Inject 
	UISynchronize sync;
	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		// Only a selection of exactly one item is handled; empty or multiple selections end
		// silently.
		if(selection.isEmpty()) return;
		if(selection.size() != 1) return;
		
		if (selection.get(0) instanceof MyFolder) {
			MyFolder folder = (MyFolder) selection.get(0);
			String folderName = AMDialog.ask(shell, "\ud3f4\ub354\uba85 \uc785\ub825",
					"\uc0dd\uc131\uc2dc\ud0ac \ud3f4\ub354\uba85\uc744 \uc785\ub825\ud558\uc138\uc694.", "");
			// A cancelled dialog and empty input both end the command.
			if (Utils.isEmpty(folderName)) return;
			
			// Trimming happens after the emptiness check, so leading and trailing spaces never
			// reach the directory name.
			folderName = folderName.trim();
			File pFolderFile = new File(folder.getPath());
			if(pFolderFile.exists()) {
				File newFolder = new File(pFolderFile, folderName);
				// mkdir creates a single level; the parent was already checked, so a false result
				// means the filesystem refused the new name itself, for example for lack of
				// permission.
				if (!newFolder.exists()) {
					boolean success = newFolder.mkdir();
					if (success) {
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
					} else {
						AMDialog.error(new StringBuilder("\ud3f4\ub354 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. : ").append(newFolder.getAbsolutePath()).toString());
					}
					// Both success and a failed mkdir return here, so the warning below is never
					// shown for them.
					return;
				}
			}
			
			// Reached when the parent directory is missing or an entry with the new name already
			// exists.
			MessageDialog.openWarning(shell, "Warning", "\ud3f4\ub354 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
		}
	}

	/**
	 * Shows and enables the menu item only for one selected MyFileFolder; in every other case it
	 * is hidden as well as disabled.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof List) {
			List<?> list = (List<?>) selection;
			if(!list.isEmpty() && list.size() == 1) {
				if(list.get(0) instanceof MyFileFolder) {
					menuItem.setVisible(true);
					return true;
				}
			}
		}		
		menuItem.setVisible(false);
		return false;
	}
}
