/*
 * Opens DBOptDialog on the shell the command runs in. All cleanup work is left to that dialog, and
 * its return value is not read.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.DBOptDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.widgets.Shell;

/**
 * Garbage 정리 Handler
 * 
 *
 */
public class GarbageCleanHandler {


	@Execute
	public void execute(
						Shell shell
						, ESelectionService selectionService
						, EPartService partService) {

        DBOptDialog dlg = new DBOptDialog(shell);
        dlg.open();
		
	}


}
