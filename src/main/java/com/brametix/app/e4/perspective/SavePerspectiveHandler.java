/*
 * Saves a copy of the window's active perspective as XMI to a fixed file in the install directory
 * and sets ClearPersistedState to false. The load handler and the helper's delete method use the
 * same path through getFileNameForPersistence.
 */
package com.brametix.app.e4.perspective;

import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SavePerspectiveHandler {

	@Execute
	public void execute(EModelService modelService, final MWindow window, Shell shell) {
		MPerspective activePerspective = modelService.getActivePerspective(window);

		// Without an active perspective there is nothing to save, so the user is told and no file
		// is written.
		if ( activePerspective == null ) {
			MessageDialog.openInformation(shell, "No perspective found", "Are you using perspectives?");
			return;
		}

		// 질문하도록.
		// 파일이 있으면, 지우고 재생성되는 형식(추가되서 만들어지진 않음)
		if(!AMDialog.isConfirmed("현재 화면 구성이 저장되어집니다. 또한 프로그램 재시작시 최근 변경된 화면으로 로딩되어집니다.\n(항상 초기화된 화면을 원할 경우 Reset Perspective메뉴를 이용하세요.)\n\n화면을 저장하고, 화면 저장모드를 사용하시겠습니까?")) return;

		// create an E4XMIResourceFactory instance that can return a resource
		final E4XMIResourceFactory e4xmiResourceFactory = new E4XMIResourceFactory();
		final Resource resource = e4xmiResourceFactory.createResource(null);

		// A clone is stored because adding a model object to a resource's contents moves it out of
		// its current container, which would detach the live perspective.
		final MUIElement clonedPerspective = modelService.cloneElement(activePerspective, window);
		resource.getContents().add((EObject) clonedPerspective);

		try {
			// save file
			try (FileOutputStream os = new FileOutputStream(getFileNameForPersistence())) {
				resource.save(os, null);
				// 변경된 화면으로 로딩되어야 하기에, false로 설정.
				AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, false);
				MessageDialog.openInformation(shell, "Layout 저장", "현재 화면 구성 저장 완료!");
			}
		} catch (final IOException ex) {
			// Write failures are rethrown unchecked, since execute declares no checked exceptions.
			throw new RuntimeException(ex);
		}
	}

	static String getFileNameForPersistence() {
		// The file sits in the application install directory, not in a per-user location.
		return AppDirDescriptor.getInstance().getAppInstallDirPath() + File.separator + "perspective.xml";
	}

}
