/*
 * Opens a resizable, modeless dialog whose whole area is an SWT Browser showing the help address
 * from LocalURL, with one Close button. Because it is modeless, the rest of the application keeps
 * taking input while the help stays open.
 */
package com.brametix.app.dialog;

import com.brametix.web.LocalURL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 사용자 도움말: the general help page of the local web server, in a browser.
 */
public class HelpDialog extends Dialog {

	public HelpDialog(Shell parentShell) {
		super(parentShell);
		// RESIZE lets the user enlarge the shell, and the browser follows because its GridData
		// grabs space in both directions.
		this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MODELESS);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("도움말");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);

		Browser browser = new Browser(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		// The browser loads the address returned by LocalURL.getHelp itself; the dialog does not
		// wait for the page to finish.
		browser.setUrl(LocalURL.getHelp());

		return container;
	}

	@Override
	protected Point getInitialSize() {
		// A fixed starting size of 900 by 700 pixels replaces the size the dialog would compute
		// from the browser's preferred size.
		return new Point(900, 700);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}
}
