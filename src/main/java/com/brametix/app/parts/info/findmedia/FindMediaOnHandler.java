/*
 * Turns media search on from a tool item. When the active part holds an InfoMediaFindPart and a
 * tool item is injected, a selected item triggers AMDialog.inform and enables search, while an
 * unselected item disables it, the reverse of the off handler.
 */
package com.brametix.app.parts.info.findmedia;

import com.brametix.ui.AMDialog;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class FindMediaOnHandler {

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, MToolItem toolItem) {
		if (aPart.getObject() instanceof InfoMediaFindPart) {
			if (toolItem != null) {
				if (toolItem.isSelected()) {
					AMDialog.inform("동영상 찾기 서비스를 활성화 하였습니다.");
				}
				InfoMediaFindPart part = (InfoMediaFindPart) aPart.getObject();
				part.setFindMedia(toolItem.isSelected());
			}
		}
	}

}
