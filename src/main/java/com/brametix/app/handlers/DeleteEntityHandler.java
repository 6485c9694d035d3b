/*
 * Deletes the actors or categories in a list selection after a single confirmation, and posts a
 * deleted-entity event for each one. The optional DelMode parameter set to "Entity" limits actor
 * deletion to the actor record. In every other case the actor's name is also removed from movie
 * files. deleteFile moves a file entity's file to the trash. canExecute checks that gallery file
 * entries have a path and that category lists hold the my-tag type.
 */
package com.brametix.app.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class DeleteEntityHandler {
	@Inject 
	IEventBroker eventBroker;
	@Inject 
	UISynchronize sync;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object, 
			@Named("com.brametix.app.commandparameter.DelMode") @Optional String delMode) {
		if(object == null)
			return;
		
		// send is synchronous, so pre-modify subscribers finish before any confirm dialog opens.
		// This runs even when the selection turns out not to be a list.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");
		// Any DelMode other than "Entity", including a missing one, means full deletion, and the
		// extra warning text is added to the confirmation.
		boolean all = true;
		String addMsg = "(해당 정보가 적용된 파일에서도 일괄 제거됩니다.)";
		if("Entity".equals(delMode)) {
			all = false;
			addMsg = "";
		}
				
		if(object instanceof List) {
			List<?> list = (List<?>)object;
			if(list.isEmpty())
				return;

			// The first element's type chooses the branch, and every element is then cast to that
			// type. The list is therefore expected to hold a single entity type.
			if(list.get(0) instanceof ActorEntity) {
				if(!MessageDialog.openConfirm(shell, "확인", "선택된 배우을  삭제하시겠습니까?\n" + addMsg)) {
					return;
				}
				for(Object obj : list) {
					ActorEntity actor = (ActorEntity)obj;
					// For each actor, the record is removed by id. In full mode the actor's name
					// is then removed from movie files. An information dialog is shown for every
					// actor in the list.
					AMDB.getActorDB().deleteActorById(actor.getEntId(), IDBConnection.DBType.AMDB);
					if(all) {
						AMDB.getActorDB().deleteActorFromMovieFile(actor.getEntName());
						AMDialog.inform("선택된 배우 및 관련 정보가 모두 삭제되었습니다.");
					}else {
						AMDialog.inform("선택된 배우의 정보만 삭제되었습니다.");
					}

					// post delivers asynchronously, unlike the send above.
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", actor);
				}
				
			}
			else if(list.get(0) instanceof CategoryEntity) {
				if(!MessageDialog.openConfirm(shell, "확인", "선택된 카테고리를  삭제하시겠습니까?\n" + addMsg)) {
					return;
				}
				for(Object obj : list) {
					CategoryEntity cateEntity = (CategoryEntity)obj;
					// Category deletion is the same in both modes; DelMode only changes the
					// confirmation text.
					AMDB.getCategoryDB().deleteCategory(cateEntity, IDBConnection.DBType.AMDB);
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", cateEntity);
					AMDialog.inform("선택된 카테고리가 삭제되었습니다.");
				}
			}
		}
		
	}


	/**
	 * Returns true only when the file exists and FileUtil.trash reports success. A missing file or
	 * an IOException gives false, and a null entity fails the instanceof test, which also gives
	 * false.
	 */
	public static boolean deleteFile( FileTypeEntity entity) {
		boolean isDelete = false;
		if(entity instanceof FileTypeEntity){
			File fFile = new File(entity.getFilePath());
			if(fFile.exists()) {
						try {
							isDelete = FileUtil.trash(fFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}

		return isDelete;
	}
	
	
	@CanExecute 
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// For a gallery selection, the command is disabled if any file or index entity has an
		// empty path. Items holding other data are ignored, and an empty array stays enabled.
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			for(GalleryItem item : items) {
				Object obj = item.getData();
				if(obj instanceof FileTypeEntity) {
					FileTypeEntity entity = (FileTypeEntity)item.getData();
					if(entity == null || Utils.isEmpty(entity.getFilePath())) {
						return false;
					}
				}
				else if(obj instanceof IndexEntity) {
					IndexEntity entity = (IndexEntity)item.getData();
					if(entity == null || Utils.isEmpty(entity.getFilePath())) {
						return false;
					}
				}
			}
		}else if (selection instanceof List) {
			List<?> list = (List<?>)selection;
			if(list.isEmpty())
				return false;
			
			// For a list, only a category first element is examined, and it must be a my-tag
			// category. A list starting with anything else, such as actors, stays enabled.
			if(list.get(0) instanceof CategoryEntity) {
			CategoryEntity entity = (CategoryEntity) list.get(0);
				if (entity.isMyTagType())
					return true;
				else
					return false;
			}
		}

		// Every other selection type enables the command.
		return true;
	}
}
