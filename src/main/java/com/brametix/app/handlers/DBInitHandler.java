package com.brametix.app.handlers;

import com.brametix.app.dialog.AppInitDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public class DBInitHandler {
	@Execute
	public void execute(Shell shell, IWorkbench window) {
		// The dialog confirms each reset itself, saves it for the next start and offers the restart.
		new AppInitDialog(shell).open();
	}
}
