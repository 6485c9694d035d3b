package com.brametix.app.dialog;

import com.brametix.app.internal.AppMessages;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FavSiteAddModifyDialog extends Dialog{

	private Text txtFavGroup;
	private Text txtFavName;
	private Text txtFavUrl;
	private FavSiteEntity entity = new FavSiteEntity();
	FavSiteEntity parentFav;
	MediaType mediaType;
	
	public FavSiteAddModifyDialog(Shell parentShell, FavSiteEntity parentFav, FavSiteEntity entity, MediaType mediaType) {
		super(parentShell);
		this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
		
		this.parentFav = parentFav;
		this.mediaType = mediaType;
		if( entity != null) {
			this.entity = entity;
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if( entity.isPersist() ) {
			newShell.setText( AppMessages.FavSiteAddModifyDialog_title_edit );
		}
		else {
			newShell.setText( AppMessages.FavSiteAddModifyDialog_title_add );
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		Label lbl = new Label(container, SWT.NONE);
		lbl.setText( AppMessages.FavSiteAddModifyDialog_label_group );
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		// Read-only field: the group is fixed by the caller and cannot be typed here.
		txtFavGroup = new Text(container, SWT.BORDER | SWT.READ_ONLY );
		txtFavGroup.setLayoutData(gd);
		if( parentFav != null ) {
			txtFavGroup.setText(parentFav.getFavName());
		}
		
		Label lbl2 = new Label(container, SWT.NONE);
		lbl2.setText( AppMessages.FavSiteAddModifyDialog_label_site_name );
		txtFavName = new Text(container, SWT.BORDER );
		// Width hint of 200 pixels; the cell grabs horizontal space, but left alignment keeps the
		// field from stretching.
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(txtFavName);
		txtFavName.setFocus();
		
		Label lbl3 = new Label(container, SWT.NONE);
		lbl3.setText( AppMessages.FavSiteAddModifyDialog_label_url );
		txtFavUrl = new Text(container, SWT.BORDER );
		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = GridData.FILL;
		txtFavUrl.setLayoutData(gd2);
		
		// Edit mode overwrites all three fields from the entity, including the group text set from
		// parentFav above.
		if( entity.isPersist() ) {
			txtFavGroup.setText(entity.getFavGroup());
			txtFavName.setText(entity.getFavName());
			txtFavUrl.setText(entity.getFavUrl());
		}
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		if( entity.isPersist() ) {
			createButton(parent, IDialogConstants.OK_ID, AppMessages.FavSiteAddModifyDialog_modify, false );
		}
		else {
			createButton(parent, IDialogConstants.OK_ID, AppMessages.FavSiteAddModifyDialog_add, false );
		}
		createButton(parent, IDialogConstants.CANCEL_ID, AppMessages.FavSiteAddModifyDialog_cancel, false );
	}
	
	private boolean saveInput() {
		entity.setFavType(mediaType.name());
		
		if( parentFav != null ) {
			entity.setParentFavSiteId(parentFav.getFavSiteId());
			entity.setFavGroup(parentFav.getFavName());
		}
		
		String favName = txtFavName.getText().trim();
		String favUrl = txtFavUrl.getText().trim();
		
		if( Utils.isEmpty(favName) || Utils.isEmpty(favUrl)) {
			AMDialog.inform(AppMessages.FavSiteAddModifyDialog_m_all_input_site_name_url);
			return false;
		}
		
		String checkUrl = favUrl.toLowerCase();
		if( !checkUrl.startsWith("http://") && !checkUrl.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
			AMDialog.inform(AppMessages.FavSiteAddModifyDialog_m_error_site_url_pattern);
			return false;
		}
		
		entity.setFavName(favName);
		entity.setFavUrl(favUrl);
		
		return true;
	}
	
	/**
	 * Returns the same entity whatever the dialog result. Callers tell OK from Cancel by the value
	 * open() returned.
	 */
	public FavSiteEntity getEntity() {
		return entity;
	}
	
	@Override
	protected void okPressed() {
		// Closes only after saveInput succeeds.
		if( saveInput() ) {
			super.okPressed();
		}
	}
}
