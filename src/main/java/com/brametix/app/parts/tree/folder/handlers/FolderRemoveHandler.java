/*
 * Removes top-level folders from the program's folder records when the command runs on a tree
 * selection. canExecute enables the command only when the first selected item is a non-virtual
 * folder without a parent. execute hands the selection to removeFolder, which asks the user to
 * confirm, deletes each parentless folder through the folder database, reports any nested folder
 * it skips, and then posts a refresh event.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.ui.AMDialog;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class FolderRemoveHandler {

    @Inject
    IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell,
	                    @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
	                    @Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {

		removeFolder(shell, selection);
	}

    public void removeFolder(Shell shell, List<?> selection) {
        if (selection.isEmpty()) {
            AMDialog.warning("Warning", "폴더가 선택되지 않았습니다. 제거할 폴더를 선택하세요.");
            return;
        }
        // Only the first element's type is checked, and the loop below casts every element to
        // MyFileFolder; if the first element is another type, the method ends without a message.
        if (selection.get(0) instanceof MyFileFolder) {
            // The prompt tells the user that only the data the program keeps in its database is
            // deleted.
            boolean isConfirm = AMDialog.isConfirmed(shell, "확인", "선택한 폴더를 제거하시겠습니까? \n\n프로그램에서 관리되어지는 데이타 정보만(DB) 삭제되어집니다.");
            if (isConfirm) {
                for (Object obj : selection) {
                    MyFileFolder folder = (MyFileFolder) obj;
                    // A folder without a parent is a top-level one; nested folders are reported by
                    // path and left in place.
                    if (folder.getParent() == null) {
                        AMDB.getFolderDB().deleteFolder(folder);
                    } else {
                        AMDialog.inform("안내", "해당 폴더는 제거할수 없는 폴더입니다.\n프로그램에서 추가한 최상위 폴더만 제거 가능합니다.\n\n제거 불필요한 폴더: "+folder.getPath());
                    }
                }
                // Posted once after the loop with the first selected folder, even when every
                // folder was skipped.
                eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", selection.get(0));
            }
        }
    }

    @CanExecute
    public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
        if (object instanceof List<?>) {
            List<?> list = (List<?>) object;
            // Only the first element decides, so a root folder followed by a nested one keeps the
            // command enabled, and removeFolder then reports the nested one.
            if (!list.isEmpty() && list.get(0) instanceof MyFileFolder) {
                MyFileFolder folder = (MyFileFolder) list.get(0);
                if (folder.isVirtual()) {
                    return false;
                }
                if (folder.getParent() == null) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

}
