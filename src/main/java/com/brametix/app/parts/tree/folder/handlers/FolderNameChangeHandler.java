/*
 * Renames the directory of the selected managed folder on disk, then updates its stored path and
 * posts an asynchronous refresh. Folders without a parent and virtual folders are excluded both
 * from the menu and from execution. The database is updated only after the move succeeds, so a
 * failed move leaves the record unchanged.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class FolderNameChangeHandler {
	@Inject IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		if(selection.isEmpty()) return;
		
		if (selection.get(0) instanceof MyFileFolder) {
			MyFileFolder folder = (MyFileFolder) selection.get(0);
			// Repeats the canExecute checks, so execute itself also refuses these folders.
			if(folder.getParent() == null) return;
			if(folder.isVirtual()) return;
			
			// The current name is offered as the default; cancel or empty input ends the command.
			String folderName = AMDialog.ask(shell, AMMessages.Change_folder_name, AMMessages.Input_new_folder_name, folder.getFolderName());
			if (!Utils.isNotEmpty(folderName)) return;
			
			folderName = folderName.trim();
			File file = new File(folder.getPath());				
			if(file.exists()) {
				try {
					// The new path sits beside the old one: for D:\Media\Old and the name New it
					// becomes D:\Media\New.
					String newPath = file.getParentFile().getCanonicalPath();
					newPath += (File.separator + folderName);
					File newFile = new File(newPath);
					try {
						// The commons-io move renames where possible and otherwise copies and then
						// deletes; it throws an IOException when the target already exists, which
						// lands in the catch below.
						FileUtils.moveDirectory(file, newFile);
						// The canonical form of the moved directory becomes the stored new path.
						newPath = newFile.getCanonicalPath();
						folder.setNewPath(newPath);
						AMDB.getFolderDB().updateMyFolderPath(folder);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
					} catch (IOException ioe) {
						AMDialog.error("\ud3f4\ub354\uba85 \ubcc0\uacbd\uc774 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.(\ud604\uc7ac \ud3f4\ub354\uac00 \ub2e4\ub978\uacf3\uc5d0 \uc5f4\ub824\uc788\uac70\ub098, \uc0ac\uc6a9\uc911\uc77c\uc218 \uc788\uc2b5\ub2c8\ub2e4.)");
					}
				} catch (Exception e) { e.printStackTrace();}				
			}

		}
	}

	/**
	 * Shows the entry only for one non-virtual MyFileFolder that has a parent.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof List) {
			List<?> list = (List<?>) selection;
			if(!list.isEmpty() && list.size() == 1) {
				if(list.get(0) instanceof MyFileFolder) {
					MyFileFolder folder = (MyFileFolder) list.get(0);
					if(folder.getParent() != null) {
						if(!folder.isVirtual()) {
							menuItem.setVisible(true);
							return true;
						}						
					}
				}
			}
		}		

		menuItem.setVisible(false);
		return false;
	}
}
