/*
 * Collects one trimmed text value in a modal dialog whose title and field label depend on the
 * InputValueType given at construction. configureShell picks the title, createDialogArea builds a
 * label and a text field prefilled with the initial value, and okPressed copies the trimmed text
 * into name, which getName returns once the dialog has closed.
 */
package com.brametix.app.dialog;

import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class InputValueDialog extends Dialog {
	
	public enum InputValueType {
		Folder, File, Actor, Url
	}

	String initName;
	InputValueType type;
	String name;

	public InputValueDialog(Shell parentShell, String initName, InputValueType type) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE | SWT.RESIZE);
		this.initName = initName;
		this.type = type;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String txt = "";
		// For Folder, an empty initial value selects the creation title and any other value
		// selects the rename title.
		if(type == InputValueType.Folder) {
			if(Utils.isEmpty(initName)) {
				txt = "폴더 생성";
			} else {
				txt = "폴더명 변경";
			}
		} else if(type == InputValueType.File) {
			txt = "파일명 변경";
		} else if(type == InputValueType.Actor) {
			txt = "배우이름 변경";
		} else if(type == InputValueType.Url) {
			txt = "Url";
		}
		newShell.setText(txt);
	}

	@Override
	protected Point getInitialSize() {
		Point p = super.getInitialSize();
		// Width is fixed at 500 pixels while the computed default height is kept.
		return new Point(500, p.y);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(3, false));

		Label lblName = new Label(container, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		String txt = "";
		if(type == InputValueType.Folder) {
			txt = "폴더명";
		} else if(type == InputValueType.Url) {
			txt = "Url";
		} else {
			txt = "파일명";
		}
		lblName.setText(txt);

		txtName = new Text(container, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// initName must not be null here, since SWT Text.setText rejects null.
		txtName.setText(initName);
		txtName.setFocus();

		return container;
	}

	private Text txtName;

	@Override
	protected void okPressed() {
		// name is assigned only here, so getName returns null when the dialog was cancelled.
		name = txtName.getText();
		name = name.trim();
		
		super.okPressed();
	}
	
	public String getName() {
		return this.name;
	}

}
