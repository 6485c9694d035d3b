/*
 * A deprecated notice dialog shown when a feature cannot be used at the user's current
 * authorisation level. It reads the AuthEntity from the AuthService singleton and shows the level,
 * an expiry marker and the entity's comment inside a group box. Its only button is a Close button,
 * centred by an override of createButtonBar.
 */
package com.brametix.app.dialog;

import com.brametix.core.fonts.AMFonts;
import com.brametix.model.auth.AuthEntity;
import com.brametix.model.auth.AuthLevel;
import com.brametix.model.auth.AuthService;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 인증레벨에 따른 기능 접근 제한 안내
 */
@Deprecated
public class FunctionAccessDialog extends Dialog{

	public FunctionAccessDialog(Shell parentShell) {
		super(parentShell);
		this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("인증레벨 확인");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Lays out directly in the dialog area from the superclass as a single column, with no
		// extra container.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
		// Empty label used only as vertical spacing above the group.
		Label lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		
		Group gGeneral = new Group(container, SWT.SHADOW_ETCHED_IN);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(gGeneral);
		// The 480x150 hint fits inside the fixed 500x300 initial size from getInitialSize.
		GridDataFactory.fillDefaults().hint(480, 150).grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(gGeneral);
		gGeneral.setText("기능 접근 제한");
		
		Label lbl2 = new Label(gGeneral, SWT.NONE);
		// Blue text, so the level line stands out from the notice below it.
		lbl2.setForeground(GUIHelper.getColor(0, 0, 255));
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl2);
		
		AuthEntity authEntity = AuthService.getInstance().getAuthEntity();
		String authLevel = authEntity.getAuthLevel().toString();
		// The expiry suffix is added only when no days remain and the level is not Anonymous, so
		// an anonymous user never sees it.
		if( !authEntity.isRemainDay() && authEntity.getAuthLevel() != AuthLevel.Anonymous) {
			authLevel += " (기간 만료)";
		}
		
		// The comment follows the level after a single space and is appended even when it is
		// empty.
		String msg2 = "[현재 인증 레벨] " + authLevel + " " + authEntity.getComment();
		lbl2.setFont(AMFonts.getDefaultFont());
		lbl2.setText(msg2);
		
		Label lbl3 = new Label(gGeneral, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl3);
		
		String msg3 = "사용자의 현재 인증레벨에서 접근 할수 없는 기능입니다.\n인증코드를 확인하세요.";	
		lbl3.setText(msg3);
		
		return container;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses CANCEL_ID, so closing always returns Dialog.CANCEL from open().
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false );
	}
	
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// This replaces the superclass's button bar to centre it. numColumns starts at 0 because
		// createButton adds one column per button; with the single Close button, the grid ends up
		// with 1 column. Margins and spacing are dialog units turned into pixels from the dialog
		// font's metrics.
		Composite composite = new Composite(parent, SWT.NONE);
		
		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		layout.numColumns = 0; // this is incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);
		// Centring the bar composite itself is what puts the Close button in the middle.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		
		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		return composite;
	}
}
