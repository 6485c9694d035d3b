/*
 * After confirmation, deletes the saved layout file, sets ClearPersistedState to true and restarts
 * the application.
 */
package com.brametix.app.e4.perspective;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ResetPerspectiveHandler {

	@Execute
	public void execute(EPartService partService, EModelService modelService, final MWindow window, Shell shell) {
		if(AMDialog.isConfirmed("저장되어진 화면 구성도 삭제되고, 초기 상태로 화면이 복원됩니다.\n화면 구성을 초기 상태로 복원 시키겠습니까?")) {
			// Perspective.xml 삭제 및 ClearPersistedState 프로퍼티 복구
			PerspectiveHelper.deleteSavedPerspectiveXML();
			// This is the opposite of the false value the save and load handlers write. It is
			// stored before the restart so the restarted application sees it.
			AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, true);
			MessageDialog.openInformation(shell, "재시작", "화면이 초기 상태로 리셑되었으며, 재시작 합니다.");
			BRAMETIXApplication.getInstance().restart();
		}
	}
}
