/*
 * Opens Windows Explorer with the selected folder or file highlighted. The selection is either a
 * list from a tree or table, where the first element is used, or a GalleryItem array, where the
 * data of the first item is used. Folders supply their path and file entities their file path;
 * anything else does nothing. canExecute decides visibility separately and hides virtual movie
 * entries.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;

import java.io.IOException;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class FolderOpenHandler {

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection){
		// The selection is null when nothing is selected, because the parameter is optional.
		if(selection == null) return;
		
		if(selection instanceof List) {
			List<?> list = (List<?>) selection;
			String path = "";
			// Only the first list element is examined, whatever the list size.
			if(list.get(0) instanceof MyFolder) {
				MyFolder folder = (MyFolder) list.get(0);
				path = folder.getPath();
				FolderOpenHandler.openFile(path);
			} else if (list.get(0) instanceof FileTypeEntity) {
				FileTypeEntity entity = (FileTypeEntity) list.get(0);
				FolderOpenHandler.openFile(entity.getFilePath());
			}

		} else if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length > 0) {
				GalleryItem item = items[0];
				Object obj = item.getData();
				if(obj instanceof FileTypeEntity) {
					FileTypeEntity entity = (FileTypeEntity) obj;
					if(entity != null) FolderOpenHandler.openFile(entity.getFilePath());
				}				
			}			
		}
	}

	/**
	 * Runs explorer.exe /select,"path", which opens an Explorer window with that item selected, so
	 * it works only where explorer.exe is available; an IOException from starting the process is
	 * printed and otherwise ignored.
	 */
	public static void openFile(String path) {
		try { 
			Runtime.getRuntime().exec(new StringBuilder("explorer.exe /select,\"").append(path).append("\"").toString());
		} catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * In a list, a single MyFileFolder, MusicFileEntity or non-virtual MovieFileEntity makes the
	 * item visible; other list contents and empty lists hide it.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof List) {
			List<?> list = (List<?>) selection;
			if(!list.isEmpty() && list.size() == 1) {
				if(list.get(0) instanceof MyFileFolder) {
					menuItem.setVisible(true);
					return true;
				} else if (list.get(0) instanceof MusicFileEntity) {
					menuItem.setVisible(true);
					return true;
				} else if (list.get(0) instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) list.get(0);
					if(!entity.isVirtual()) {
						menuItem.setVisible(true);
						return true;
					}										
				}
			}
		} else if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length > 0) {
				GalleryItem item = items[0];
				Object obj = item.getData();
				if(obj instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) obj;
					if(!entity.isVirtual()) {
						menuItem.setVisible(true);
						return true;
					}
				} else {
					menuItem.setVisible(true);
					return true;
				}
			}
		}
		
		menuItem.setVisible(false);
		return false;
	}
}
