package com.brametix.app.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuitHandler {
	@Execute
	public void execute(IWorkbench workbench, Shell shell) {
		// The workbench closes only on confirmation. Cancel leaves the application running.
		boolean bExit = MessageDialog.openConfirm(shell, "확인", "종료 하시겠습니까?");
		if (bExit) workbench.close();
	}
}
