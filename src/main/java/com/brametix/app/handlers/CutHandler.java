/*
 * Fills a shared static clipboard list from the gallery items currently selected. Each item's
 * entity becomes new MediaFileEntity objects; for a group, the movie files the database lists for
 * that group are used instead. Each new object holds the canonical path of a matching file in the
 * entity's directory and the entity's media type. canExecute enables the command for a non-empty
 * gallery selection unless its first item holds a virtual movie file.
 */
package com.brametix.app.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class CutHandler {
	/**
	 * This list is public and static, so one clipboard is shared across the program. Each execute
	 * clears it first, so a cut replaces the previous contents rather than adding to them.
	 */
	public static List<MediaFileEntity> clipboardList = new ArrayList<MediaFileEntity>();

	@Execute
	public void execute(Shell shell,
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] selection) {

		// The list is cleared before the null check, so a null selection leaves the clipboard
		// empty.
		clipboardList.clear();
		if(selection == null)
			return;
		for(GalleryItem item : selection) {
			MediaFileEntity itemEntity = (MediaFileEntity)item.getData();
			if(itemEntity == null)
				continue;
			List<MediaFileEntity> entityList = new ArrayList<>();
			if(itemEntity.isGroup()) {
				// A group item is cast to MovieFileEntity, so group entries must hold that type.
				List<MovieFileEntity> epList = AMDB.getMovieFileDB().getMovieFileGroupList((MovieFileEntity) itemEntity);
				for(MovieFileEntity movieFile : epList) {
					entityList.add(movieFile);
				}
			}else {
				entityList.add(itemEntity);
			}
			
			for(MediaFileEntity entity : entityList) {
				File dir = new File(entity.getDirPath());
				File[] files = dir.listFiles();
				// listFiles() is null when the directory is missing or unreadable
				if(files == null)
					continue;
				for(File file: files) {
					try {
						String fileName = FileUtil.getFileName(file.getCanonicalPath());
						// The entity's file is found by scanning its directory. Only entries whose
						// FileUtil.getFileName result equals the entity's stored file name are
						// copied. An entry that throws, for example on getCanonicalPath, is
						// printed and skipped.
						if(fileName.equals(entity.getFileName())) {
							MediaFileEntity aEntity = new MediaFileEntity();
							aEntity.setFilePath(file.getCanonicalPath());
							aEntity.setMediaType(entity.getMediaType());
							clipboardList.add(aEntity);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection) {
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			if(items.length < 1)
				return false;
			// Only the first item is examined. A virtual movie file there disables the command
			// even if later items are real, while any other data type enables it.
			Object obj = items[0].getData();
			if(obj instanceof MovieFileEntity) {				
				MovieFileEntity entity = (MovieFileEntity)obj;
				if(entity.isVirtual()) {
					return false;
				}
				return true;
			}
			else {
				return true;
			}
		}
		return false;
	}


}
