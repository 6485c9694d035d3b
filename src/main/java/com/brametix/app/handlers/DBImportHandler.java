/*
 * Opens the database import dialog on the injected shell; the handler does nothing else.
 */
package com.brametix.app.handlers;

import com.brametix.app.dialog.DBImportDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

public class DBImportHandler {
	@Execute
	public void execute( Shell shell) {
		DBImportDialog dlg = new DBImportDialog(shell);
		dlg.open();
	}
}
