/*
 * Loads a perspective layout saved as XMI by the save handler and swaps it into the given window.
 * execute reads the persistence file into an EMF resource and asks the user to confirm. It then
 * removes any perspective in the window with the same element id, adds the loaded one under the
 * active perspective's parent and switches to it. canExecute enables the command only while that
 * file exists.
 */
package com.brametix.app.e4.perspective;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ConstructPerspectiveFromExternalSource {
	@Execute
	public void execute(EPartService partService, EModelService modelService, MWindow window, Shell shell) throws IOException {
		final E4XMIResourceFactory e4xmiResourceFactory = new E4XMIResourceFactory();
		// The resource has no URI; its contents come only from the stream loaded below.
		final Resource resource = e4xmiResourceFactory.createResource(null);

		// A missing file is reported to the user by the catch below. Other I/O errors from
		// loading propagate out of execute. The stream is closed on every path.
		try (FileInputStream is = new FileInputStream(SavePerspectiveHandler.getFileNameForPersistence())) {
			resource.load(is, null);
			// A file that parses but holds no root object gets the same notice as a missing file.
			if (!resource.getContents().isEmpty()) {
				// 기존 본문을 제거후 넣어주는 식으로.
				if(!AMDialog.isConfirmed("저장되어있는 화면 구성으로 변경하시겠습니까?")) return;
				// ClearPersistedState is set to false before the model is touched, the same value
				// the save handler writes after a save.
				AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, false);
				// Only the first root object is used, and it must be an MPerspective or the cast
				// throws ClassCastException.
				final MPerspective loadedPerspective = (MPerspective) resource.getContents().get(0);

				final MPerspective activePerspective = modelService.getActivePerspective(window);

				// The parent is captured before the removal loop, because the active perspective
				// itself may share the loaded id and be removed there.
				MElementContainer<MUIElement> perspectiveParent = activePerspective.getParent();

				final List<MPerspective> alreadyPresentPerspective = modelService
						.findElements(window, loadedPerspective.getElementId(), MPerspective.class, null);
				// Removing every same-id perspective first keeps the window from holding two
				// perspectives with one element id.
				for (final MPerspective perspective : alreadyPresentPerspective) {
					modelService.removePerspectiveModel(perspective, window);
				}


				// add the new perspective model
				perspectiveParent.getChildren().add(loadedPerspective);
				partService.switchPerspective(loadedPerspective);
				MessageDialog.openInformation(shell, "화면 구성 로드", "저장된 화면 구성으로 로딩이 완료되었습니다.");
			} else {
				AMDialog.inform("저장되어있는 화면 구성이 없습니다. 먼저 화면 구성을 저장하세요.");
			}
		} catch (FileNotFoundException fne) {
			AMDialog.inform("저장되어있는 화면 구성이 없습니다. 먼저 화면 구성을 저장하세요.");	
		}
	}

	@CanExecute
	public boolean canExecute() {
		// Returns exactly the file's existence, so the command is disabled until a layout has been
		// saved.
		String fileName = SavePerspectiveHandler.getFileNameForPersistence();
		File file = new File(fileName);

		if (file.exists()) {
			return true;
		}
		return false;
	}
}
