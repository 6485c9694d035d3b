package com.brametix.app.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * 클립보드에 등록된 파일객체들을 가져와서 붙여넣는다.
 */
public class PasteHandler {
	
	/**
	 * Moves every clipboard entry into the single selected folder. A type or drive mismatch, or a
	 * failed move, returns at once, so earlier entries stay moved and the clipboard is not cleared.
	 */
	@Execute
	public void execute(Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) List<?> selection) {
		if (selection == null || selection.isEmpty()) {
			AMDialog.inform("폴더가 선택되지 않았습니다.");
			return;
		}
		
		// 폴더 하나가 선택된 경우에만 붙여넣는다.
		if (selection.size() == 1 && selection.get(0) instanceof MyFileFolder) {
			// The clipboard is the shared static list filled by CutHandler, not the system
			// clipboard.
			List<MediaFileEntity> list = CutHandler.clipboardList;
			
			if (Utils.isEmpty(list)) {
				AMDialog.inform("클립보드에 파일 객체가 존재하지 않습니다.");
				return;
			}
			
			// 폴더 객체를 가져온다. 
			MyFileFolder folder = (MyFileFolder)selection.get(0);
			// 클립보드의 파일객체를 붙여넣기한다. 
			for (MediaFileEntity file : list) {
				// Each file's media type must equal the folder's type.
				if (!folder.getType().equals(file.getMediaType())) {
					AMDialog.error("붙여넣기 하는 파일 타입과 폴더 타입이 일치 하지 않습니다.\n" 
							 + "파일 타입:" + file.getMediaType()
							+", 폴더타입:" + folder.getType() );
					return;
				}
				String folderDrv = FileUtil.getDriveFromPath(folder.getPath());
				String fileDrv   = FileUtil.getDriveFromPath(file.getFilePath());
				
				// Files may only move within the folder's drive.
				if (!folderDrv.equals(fileDrv)) {
					AMDialog.error("같은  드라이브에서의 파일만  이동시킬수 있습니다..\n" 
							+ "폴더 드라이브:"+folderDrv 
							+ " / 파일 드라이브:" + fileDrv);
					return;
				}
				
				File oldFile = new File(file.getFilePath());
				// The name is kept, e.g. folder "D:\a" and file "x.mp4" give "D:\a\x.mp4" on
				// Windows.
				String newFilePath = folder.getPath()+File.separator+file.getFileFullName();
				File newFile = new File(newFilePath);
				
				// 이동 대상 폴더에 같은 파일이 존재하면, skip한다.
				if (!newFile.exists()) {
					
					file.setNewFilePath(newFilePath);
					
					try {
						FileUtils.moveFile(oldFile, newFile);
						AMDB.getMediaFileDB().renameFilePath(file);
					} catch (IOException e) {
						e.printStackTrace();
						AMDialog.error("파일을 이동하지 못했습니다.\n" + file.getFilePath() + "\n" + e.getMessage());
						return;
					}
										
				}
			}
			
			// 모두 이동시키고, 클립보드의 내용을 삭제한다.
			CutHandler.clipboardList.clear();
			AMDialog.inform("붙여 넣기가 완료 되었습니다.");
		}
	};
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		// Mirrors the checks in execute: exactly one folder is selected and the clipboard is not
		// empty.
		if (selection == null || selection.isEmpty()) return false;
		
		if (! (selection.get(0) instanceof MyFileFolder)
				|| selection.size() != 1)
			return false;
		
		List<MediaFileEntity> list = CutHandler.clipboardList;
		if (list.isEmpty())
			return false;
		else
			return true;
	}
}
