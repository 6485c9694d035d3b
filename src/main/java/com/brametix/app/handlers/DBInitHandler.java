package com.brametix.app.handlers;

import com.brametix.ui.AMDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public class DBInitHandler {
	@Execute
	public void execute(Shell shell, IWorkbench window) {
		// Asks for confirmation first. Declining ends the command with nothing done.
		boolean confirm = AMDialog.isConfirmed("모든 자료를 초기화 시키겠습니까?", "잠시 기능 보류");
		if(!confirm)
			return;


	}
}
