/*
 * Registers a user-picked directory as a managed folder: the user first chooses a drive group,
 * then a directory, and each resulting MyFileFolder is stored in the folder database unless its
 * path, ignoring drive letters, is already stored. Picking a filesystem root stores each visible
 * subdirectory of it instead of the root. The groupType field carries the chosen group from
 * addFolder into createMyFileFolder, so addFolder must set it before any folder is built. After
 * storing, a refresh event is posted asynchronously.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.app.parts.tree.AMMainTreePart;
import com.brametix.app.parts.tree.AMTabTreeViewer;
import com.brametix.app.parts.tree.AMTreeViewerType;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.DriveType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.dialog.ChoiceItem;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class FolderAddHandler {
	@Inject IEventBroker eventBroker;
	
	/**
	 * Set by addFolder and read by createMyFileFolder; it is null until the first choice, so an
	 * earlier createMyFileFolder call throws NullPointerException.
	 */
	DriveType groupType;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart part){
		// Any other active part skips the tab check and goes straight to the dialogs.
		if(part.getObject() instanceof AMMainTreePart) {
			AMMainTreePart treePart = (AMMainTreePart) part.getObject();
			AMTabTreeViewer viewer = treePart.getSelectionViewer();
			AMTreeViewerType type = viewer.getTreeViewerType();
			if(type != AMTreeViewerType.Folder) {
				AMDialog.inform("\ubb3c\ub9ac\uc801\uc778 \ud3f4\ub354\ub97c \ucd94\uac00\ud560 \uc218 \uc5c6\ub294 \ud654\uba74(Tab) \uc785\ub2c8\ub2e4.");
				return;
			}
		}
		addFolder(shell);
	}

	public void addFolder(Shell shell) {
		// The result is the index of the chosen item: 0 selects the general group, 1 the network
		// group, and the cancel item or any other value ends the command without changes.
		int driveChoice = Dialog.choice(AMMessages.Select_drive_type, "", 0, new ChoiceItem[] {new ChoiceItem(AMMessages.General_drive, AMMessages.General_drive_desc),
				new ChoiceItem(AMMessages.Network_drive, AMMessages.Network_drive_desc),
				new ChoiceItem(AMMessages.Cancel, AMMessages.Cancel)});
		
		if(driveChoice == 0) groupType = DriveType.General;
		else if (driveChoice == 1) groupType = DriveType.Network;
		else {
			return;
		}
		DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);
		try {
			String path = dialog.open();
			if(Utils.isEmpty(path)) {
				return;
			}
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				AMDialog.error(AMMessages.Not_exist_folder);
				return;
			}
			
			// Throws IOException, handled by the catch below, if the filesystem of the directory
			// cannot be determined.
			FileStore fs = Files.getFileStore(dirFile.toPath());
			// A directory on an NTFS volume is always stored in the general group, overriding a
			// network choice, and the user is told of the change.
			if("NTFS".equalsIgnoreCase(fs.type()) && groupType != DriveType.General) {
				groupType = DriveType.General;
				AMDialog.inform("(\uc54c\ub9bc) \ud574\ub2f9 \ud3f4\ub354\ub294 \uc77c\ubc18 \ub4dc\ub77c\uc774\ube0c\ub85c \uc9c0\uc815\ud574\uc57c\ud569\ub2c8\ub2e4. \uc790\ub3d9 \ubcc0\uacbd \uc870\uce58 \ud558\uc600\uc2b5\ub2c8\ub2e4.");
			}

			// A null parent means the chosen path is a filesystem root such as a drive, so its
			// non-hidden subdirectories are stored one by one instead of the root itself.
			if (dirFile.getParentFile() == null) {
				FileFilter dirFilter = new FileFilter() {
					public boolean accept(File file) {
						if (file.isDirectory() && !file.isHidden()){
							return true;
						}
						return false;
					}
				};
				File[] files = dirFile.listFiles(dirFilter);
				for (File file : files) {
					MyFileFolder folder = createMyFileFolder(file);
					insertFolder(folder);
				}
				
				// An empty MyFileFolder is posted because several folders may have been added in
				// this branch.
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", new MyFileFolder());
			} else {
				MyFileFolder folder = createMyFileFolder(dirFile);
				insertFolder(folder);
				
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openWarning(shell, "Warning", "Occurred error to folder.");
		}
	}

	/**
	 * Builds an unsaved record from the canonical path, the preferred media type, the current
	 * drive group and the volume serial of that path.
	 */
	public MyFileFolder createMyFileFolder(File dir) throws IOException {
		String folderPath = dir.getCanonicalPath();
		MyFileFolder folder = new MyFileFolder();
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		folder.setType(mediaType.name());
		folder.setPath(folderPath);
		folder.setFolderGroup(groupType.name());
		folder.setVolumeSN(FileUtil.getVolumeSN(folderPath));
		return folder;
	}

	public void insertFolder(MyFileFolder folder) {
		List<MyFileFolder> folderList = AMDB.getFolderDB().getMyFolderList();
		// Every letter-colon pair is removed, so D:\Music\Pop becomes \Music\Pop and matches a
		// stored E:\Music\Pop.
		String folderPath = folder.getPath().replaceAll("[a-zA-Z](:)", ""); //전달받은 폴더에 대한 체크, 다른 드라이브에 같은 폴더가 있어도 허용안함
		boolean existFolderPathExceptDrive = false;
		for (MyFileFolder existFolder : folderList) {
			String existFolderPath = existFolder.getPath().replaceAll("[a-zA-Z](:)", "");
			if(existFolderPath.equals(folderPath)) {
				existFolderPathExceptDrive = true;
				break;
			}
		}
		// A duplicate is only reported to the user; the method returns normally either way, so
		// callers cannot tell whether the insert happened.
		if(!existFolderPathExceptDrive) {
			AMDB.getFolderDB().insertFolder(folder);
		} else {
			AMDialog.error("\ud3f4\ub354 \ucd94\uac00 \uc2e4\ud328", new StringBuilder("\ub4dc\ub77c\uc774\ube0c\uba85\uc744 \uc81c\uc678\ud55c \ub3d9\uc77c\ud55c \ud3f4\ub354\uacbd\ub85c\uac00 \uc874\uc7ac\ud569\ub2c8\ub2e4. \n\uc624\ud504\ub77c\uc778 \ubaa8\ub4dc\uc758 \ub4dc\ub77c\uc774\ube0c\uc640 \ucda9\ub3cc \ubc29\uc9c0\ub97c \uc704\ud574 \ud3f4\ub354\uba85\uc744 \ubcc0\uacbd\ud574\uc8fc\uc138\uc694.\n\n\ucd94\uac00 \uc2e4\ud328 \ud3f4\ub354\uacbd\ub85c: ").append(folder.getPath()).toString());
		}
	}
	
	/**
	 * Enables the command only while the main tree part's selected viewer is the folder tab.
	 */
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		if(part.getObject() instanceof AMMainTreePart) {
			AMMainTreePart treePart = (AMMainTreePart) part.getObject();
			AMTabTreeViewer viewer = treePart.getSelectionViewer();
			AMTreeViewerType type = viewer.getTreeViewerType();
			if(type == AMTreeViewerType.Folder) {
				return true;
			}			
		}		
		return false;
	}

}
