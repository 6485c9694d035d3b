/*
 * Builds a small primary-modal About dialog. Its area stacks three labels in one column: the
 * product name in the header font, the version read from AppDescriptor, and a contact line from
 * AMConstants. The button bar holds a single Close button, so the dialog can only be dismissed,
 * never confirmed.
 */
package com.brametix.app.dialog;

import com.brametix.app.AMConstants;
import com.brametix.model.app.AppDescriptor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the application name, its version and the contact address.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Shell parentShell) {
		super(parentShell);
		// Only title and close trim, with no RESIZE, so the shell keeps the size its labels need.
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open.
		this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("About");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// margins(20, 15) keeps the labels away from the shell edge, and spacing(0, 8) puts 8
		// pixels between rows.
		GridLayoutFactory.fillDefaults().margins(20, 15).spacing(0, 8).numColumns(1).applyTo(container);

		Label name = new Label(container, SWT.NONE);
		name.setText("AM RCP");
		name.setFont(JFaceResources.getHeaderFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);

		Label version = new Label(container, SWT.NONE);
		// The version is read from AppDescriptor each time the dialog area is built, not cached in
		// the dialog.
		version.setText("Version " + AppDescriptor.getInstance().getAppPlainVersion());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(version);

		Label mail = new Label(container, SWT.NONE);
		mail.setText("Contact: " + AMConstants.MAIL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mail);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// CANCEL_ID makes Close end open() with CANCEL. The true flag makes it the default button,
		// so Enter also closes the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}
}
