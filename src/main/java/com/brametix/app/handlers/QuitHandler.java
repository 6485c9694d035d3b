package com.brametix.app.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuitHandler {
	@Execute
	public void execute(IWorkbench workbench, Shell shell, MWindow window) {
		// The workbench closes only on confirmation, after the window's close handler (the
		// shutdown of QuitHandlerAddon). Cancel leaves the application running.
		boolean bExit = MessageDialog.openConfirm(shell, "확인", "종료 하시겠습니까?");
		IWindowCloseHandler closeHandler = window.getContext().get(IWindowCloseHandler.class);
		if (bExit && (closeHandler == null || closeHandler.close(window))) workbench.close();
	}
}
