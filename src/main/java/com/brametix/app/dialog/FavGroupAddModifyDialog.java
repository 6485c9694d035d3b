/*
 * A modal dialog that collects a favourite-group name and an optional parent group, writes them
 * into a FavSiteEntity and hands that entity back. The static insertFavSiteGroup and
 * modifyFavSiteGroup build the dialog and call getEntity, which opens it and blocks until it
 * closes. Pressing OK runs okPressed and then saveInput, which copies the media type, the parent
 * and the trimmed name into the entity; a blank name keeps the dialog open. Whether the entity is
 * already persisted (isPersist) selects the title, the OK label and whether the parent checkbox is
 * shown. The checkbox listener and saveInput both write parentFavSiteId on the same entity.
 */
package com.brametix.app.dialog;

import com.brametix.app.internal.AppMessages;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FavGroupAddModifyDialog extends Dialog{

	private Text txtFavGroup;
	/**
	 * Blank entity used in add mode; the constructor replaces it when a non-null entity is passed,
	 * and that caller's object is then edited in place.
	 */
	private FavSiteEntity entity = new FavSiteEntity();
	FavSiteEntity parentFav;
	Button parentGroupBtn;
	MediaType mediaType;
	
	public FavGroupAddModifyDialog(Shell parentShell, FavSiteEntity parentFav, FavSiteEntity entity, MediaType mediaType) {
		super(parentShell);
		this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
		
		this.parentFav = parentFav;
		this.mediaType = mediaType;
		if( entity != null) {
			this.entity = entity;
		}
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if( entity.isPersist() ) {
			newShell.setText(AppMessages.FavGroupAddModifyDialog_title_edit);
		}
		else {
			newShell.setText(AppMessages.FavGroupAddModifyDialog_title_add);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		
		// First grid row: the parent label and a read-only field showing the parent group's name.
		Label lbl0 = new Label(container, SWT.NONE);
		lbl0.setText(AppMessages.FavGroupAddModifyDialog_label_parent);
		GridData gd0 = new GridData();
		gd0.grabExcessHorizontalSpace = true;
		gd0.horizontalAlignment = GridData.FILL;
		final Text txtParentGroup = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		txtParentGroup.setLayoutData(gd0);
		
		Label lbl1 = new Label(container, SWT.NONE);
		lbl1.setText("");
		parentGroupBtn = new Button(container, SWT.CENTER | SWT.CHECK);
		parentGroupBtn.setText(AppMessages.FavGroupAddModifyDialog_apply_top_parent);
		// widgetSelected forwards to widgetDefaultSelected, so a click and a default selection act
		// the same. Checked detaches the group to the top level: it clears the shown parent and
		// sets parentFavSiteId to 0. Unchecked restores parentFav's id and name, and does nothing
		// when there is no parentFav.
		parentGroupBtn.addSelectionListener( new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				if( parentGroupBtn.getSelection() ) {
					txtParentGroup.setText("");
					entity.setParentFavSiteId(0L);
				}
				else {
					if( parentFav != null ) {
						entity.setParentFavSiteId(parentFav.getFavSiteId());
						txtParentGroup.setText(parentFav.getFavName());						
					}
				}
			}
		});
		// Sets the starting checkbox state only. SWT's setSelection sends no selection event, so
		// the listener does not run here. The entity's parent id is left for saveInput to set.
		if( parentFav != null ) {
			txtParentGroup.setText(parentFav.getFavName());
			parentGroupBtn.setSelection(false);
		}
		else {
			parentGroupBtn.setSelection(true);
		}
		
		Label lbl = new Label(container, SWT.NONE);
		lbl.setText(AppMessages.FavGroupAddModifyDialog_label_group);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		txtFavGroup = new Text(container, SWT.BORDER );
		txtFavGroup.setLayoutData(gd);
		txtFavGroup.setFocus();
		
		// In modify mode the checkbox is hidden, the parent field shows the entity's stored
		// favGroup (empty when unset), and the name field is prefilled.
		if( entity.isPersist() ) {
			parentGroupBtn.setVisible(false);
			txtParentGroup.setText(Utils.isEmpty(entity.getFavGroup()) ? "" : entity.getFavGroup());
			txtFavGroup.setText(entity.getFavName());
		}
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		if( entity.isPersist() ) {
			createButton(parent, IDialogConstants.OK_ID, AppMessages.FavGroupAddModifyDialog_modify, false );
		}
		else {
			createButton(parent, IDialogConstants.OK_ID, AppMessages.FavGroupAddModifyDialog_add, false );
		}
		createButton(parent, IDialogConstants.CANCEL_ID, AppMessages.FavGroupAddModifyDialog_cancel, false );
	}
	
	/**
	 * Sets favType to the enum constant name of mediaType. It copies the parent id and name only
	 * when a parent exists and the top-level box is unchecked. The name is trimmed, so "  Music "
	 * is stored as "Music", and an all-space name fails the empty check. The parent and type are
	 * written before validation, so they are already on the entity even when this returns false.
	 */
	private boolean saveInput() {
		entity.setFavType(mediaType.name());
		
		if( parentFav != null && !parentGroupBtn.getSelection()) {
			entity.setParentFavSiteId(parentFav.getFavSiteId());
			entity.setFavGroup(parentFav.getFavName());
		}
		
		String favGroup = txtFavGroup.getText().trim();
		
		if( Utils.isEmpty(favGroup) ) {
			AMDialog.inform(AppMessages.FavGroupAddModifyDialog_m_input_site_group);
			return false;
		}
		
		entity.setFavName(favGroup);
		
		return true;
	}
	
	@Override
	protected void okPressed() {
		// The dialog closes only when validation passes; otherwise it stays open after the
		// message.
		if( saveInput() ) {
			super.okPressed();
		}
	}
	
	/**
	 * Opens the dialog modally, so this call blocks until the user closes it. It returns the
	 * entity only for OK and null for Cancel or the close box.
	 */
	public FavSiteEntity getEntity() {
		if( this.open() == Dialog.OK ) {
			return entity;
		}
		
		return null;
	}
	
	/**
	 * Add mode: a fresh entity is placed under parentFav, or at the top level when parentFav is
	 * null.
	 */
	public static FavSiteEntity insertFavSiteGroup(Shell parentShell, FavSiteEntity parentFav, MediaType mediaType) {
		FavGroupAddModifyDialog dialog = new FavGroupAddModifyDialog(parentShell, parentFav, null, mediaType);
		return dialog.getEntity();
	}
	
	/**
	 * Modify mode: no parentFav is passed, so saveInput leaves the entity's parent fields as they
	 * are.
	 */
	public static FavSiteEntity modifyFavSiteGroup(Shell parentShell, FavSiteEntity entity, MediaType mediaType) {
		FavGroupAddModifyDialog dialog = new FavGroupAddModifyDialog(parentShell, null, entity, mediaType);
		return dialog.getEntity();
	}
}
