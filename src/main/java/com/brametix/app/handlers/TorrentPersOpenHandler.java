/*
 * execute shows a notice that the feature is not yet available and then returns. openTorrent walks
 * every perspective in the application and switches to each one other than the given active
 * perspective, so each of them gets rendered.
 */
package com.brametix.app.handlers;

import com.brametix.ui.AMDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class TorrentPersOpenHandler {
	@Execute
	public void execute(MPerspective activePerspective,
	    MApplication app,
	    EPartService partService,
	    EModelService modelService) {
		
		AMDialog.inform("아직 해당 기능은 제공하지 않습니다.");
		
		// 아직 제공하지 않는 기능이므로 여기서 끝낸다.
		if ("aa".equals("aa")) {
			return;
		}
		
		MPartSashContainer sash = (MPartSashContainer)modelService.find("com.brametix.app.partsashcontainer.right.main", app);
		
		if (sash != null) {
			List<MPartSashContainerElement> list = sash.getChildren();
			List<MPartSashContainerElement> tempList = new ArrayList<>(list);
			
			for (MPartSashContainerElement ele : tempList) {
				String eleId = ele.getElementId();
				if (eleId.equals("com.brametix.app.partstack.main")) {
				}
			}

			
		} else {
			System.out.println("sash is null");
		}
		
		
		MPartStack stack = (MPartStack)modelService.find("com.brametix.app.partstack.mainsecond", app);
	}
	
	
	
	/**
	 * Switching activates each perspective in turn, so after the loop the active one is the last
	 * other perspective in list order, not activePerspective; with a single perspective nothing
	 * changes.
	 */
	public void openTorrent(MPerspective activePerspective, MApplication app, EPartService partService, EModelService modelService) {
		// A null id and null tags match every MPerspective under app.
		List<MPerspective> perspectives = modelService.findElements(app, null, MPerspective.class, null);

		for (MPerspective perspective : perspectives) {
			if (!perspective.equals(activePerspective)) {
				// Ensure that the perspective is rendered if we want to use ${modelService.find} to find it. 
				// Otherwise, we get no correct results.
				partService.switchPerspective(perspective);
			}
		}
	}
}
