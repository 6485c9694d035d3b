/*
 * Shows a borderless, on-top login dialog that either registers a first user ID and password or
 * checks entered values against the stored ones. Whether AMPropService already holds a User_ID
 * decides the mode. create() picks the header message, createDialogArea adds a repeat-password
 * field only in registration mode, and okPressed applies that mode's rules. The dialog owns its
 * parent shell, which the constructor creates and close disposes.
 */
package com.brametix.app.dialog;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends TitleAreaDialog {
	
	private Text txtUserID;
	private Text txtPassword;
	private Text txtRePassword;
	private String userID;
	private String password;

	public LoginDialog() {
		// This Shell exists only to parent the dialog; close disposes it once the dialog has
		// closed.
		super(new Shell(SWT.ON_TOP | SWT.NO_TRIM));
	}

	@Override
	public void create() {
		super.create();
		setTitle("Login");
		String existUserId = AMPropService.getInstance().getString(PropType.User_ID);
		if(Utils.isEmpty(existUserId)) {
			setMessage(AMMessages.Register_your_id_password + "\n" + AMMessages.You_can_disable_login, IMessageProvider.INFORMATION);
		} else {
			setMessage(AMMessages.Enter_your_id_password, IMessageProvider.INFORMATION);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);

		createUserID(container);
		createPassword(container);
		
		// The repeat field is created only when no ID is stored, and okPressed makes the same
		// check before reading txtRePassword.
		String userId = AMPropService.getInstance().getString(PropType.User_ID);
		if(Utils.isEmpty(userId)) {
			createRePassword(container);
		}

		return area;
	}

	private void createUserID(Composite container) {
		Label lbtuserID = new Label(container, SWT.NONE);
		lbtuserID.setText(AMMessages.User_id);

		GridData datauserID = new GridData();
		datauserID.grabExcessHorizontalSpace = true;
		datauserID.horizontalAlignment = GridData.FILL;

		txtUserID = new Text(container, SWT.BORDER);
		txtUserID.setLayoutData(datauserID);
	}

	private void createPassword(Composite container) {
		Label lbtpassword = new Label(container, SWT.RIGHT);
		lbtpassword.setText(AMMessages.Password);

		GridData datapassword = new GridData();
		datapassword.grabExcessHorizontalSpace = true;
		datapassword.horizontalAlignment = GridData.FILL;
		txtPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(datapassword);
	}

	private void createRePassword(Composite container) {
		Label lbtpassword = new Label(container, SWT.RIGHT);
		lbtpassword.setText(AMMessages.Password_repeat);

		GridData datapassword = new GridData();
		datapassword.grabExcessHorizontalSpace = true;
		datapassword.horizontalAlignment = GridData.FILL;
		txtRePassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtRePassword.setLayoutData(datapassword);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public boolean close() {
		// The parent shell is disposed only when super.close succeeded, so a vetoed close leaves
		// both windows open.
		Shell parentShell = getParentShell();
		boolean closed = super.close();
		if(closed) {
			parentShell.dispose();
		}
		return closed;
	}

	private void saveInput() {
		// Both values are trimmed, so " abcd " counts as four characters and must match a stored
		// "abcd".
		userID = txtUserID.getText().trim();
		password = txtPassword.getText().trim();
	}

	@Override
	protected void okPressed() {
		saveInput();
		
		String existUserId = AMPropService.getInstance().getString(PropType.User_ID);
		if(Utils.isEmpty(existUserId)) {
			// Registration mode: both trimmed values need at least 4 characters. For example, ID
			// "abc" is rejected before the repeat password is compared, and returning without
			// super.okPressed keeps the dialog open.
			if(password.length() < 4 || userID.length() < 4) {
				AMDialog.inform(AMMessages.Enter_least_4_char);
				return;
			}
			
			String rePassword = txtRePassword.getText().trim();
			if(!password.equals(rePassword)) {
				AMDialog.inform(AMMessages.Password_does_not_match);
				return;
			}
			
			//Init_ID Save
			AMPropService.getInstance().setProp(PropType.User_ID, userID);
			// The login branch below compares against exactly these stored strings.
			AMPropService.getInstance().setProp(PropType.User_Pass, password);
			
			super.okPressed();
		} else {
			// Login mode: both values must equal the stored ones exactly, case included. Any
			// mismatch shows a message and leaves the dialog open for another try.
			if(userID.equals(AMPropService.getInstance().getString(PropType.User_ID))
					&& password.equals(AMPropService.getInstance().getString(PropType.User_Pass))) {
				super.okPressed();
			} else {
				AMDialog.inform(AMMessages.Invalid_id_password);
			}
		}
	}

}
