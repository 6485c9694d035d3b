/*
 * Turns media search off from a tool item. When the active part holds an InfoMediaFindPart and a
 * tool item is injected, a selected item triggers AMDialog.inform and disables search, while an
 * unselected item re-enables it through setFindMedia.
 */
package com.brametix.app.parts.info.findmedia;

import com.brametix.ui.AMDialog;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class FindMediaOffHandler {

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, MToolItem toolItem) {
		if (aPart.getObject() instanceof InfoMediaFindPart) {
			if (toolItem != null) {
				if (toolItem.isSelected()) {
					AMDialog.inform("동영상 찾기 서비스를 중지 하였습니다.");
				}
				InfoMediaFindPart part = (InfoMediaFindPart) aPart.getObject();
				part.setFindMedia(!toolItem.isSelected());
			}
		}
	}

}
