/*
 * Opens HelpDialog on the command's shell; the handler keeps no state and ignores the dialog
 * result.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.HelpDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * 사용자 도움말 Handler
 * 
 *
 */
public class HelpHandler {

	@Execute
	public void execute(Shell shell) {

		HelpDialog dialog = new HelpDialog(shell);
		dialog.open();
	}

}
