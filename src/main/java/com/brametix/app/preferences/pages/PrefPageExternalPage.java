/*
 * Lets the user pick an external video player: a read-only combo lists every PlayerExternalType.
 * For the Basic type, the page shows the system program found for mp4 files; any other type needs
 * an .exe chosen with the folder button. performDefaults fills the widgets from the stored
 * Player_External_Type and Player_External_Path properties and records what it showed. OK and
 * Apply both go through saveValues, which compares the current choice with that record and writes,
 * saves and notifies PlayerService only when something changed.
 */
package com.brametix.app.preferences.pages;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.core.jna.WinJNAUtil;
import com.brametix.model.type.PlayerExternalType;
import com.brametix.player.service.PlayerService;
import com.brametix.resource.AMImages;
import com.brametix.util.Utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference page whose widget fields stay null until createContents has run, which saveValues
 * checks before reading them.
 */
public final class PrefPageExternalPage extends PreferencePage {
	private static final Logger logger = LoggerFactory.getLogger(PrefPageExternalPage.class);
	
	public PrefPageExternalPage() {
	}

	private ComboViewer potPlayerCombo;

	Text playerPathTxt;
	Button fileChoiceBtn;

	// 동영상 stores the player path too: this page writes only a choice changed here.
	private PlayerExternalType shownType;
	private String shownPath;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the combo spans both, so the read-only path text and the folder button
		// share the row below it.
		composite.setLayout(new GridLayout(2, false));

		Group gGeneral = new Group(composite, SWT.SHADOW_ETCHED_IN);
		gGeneral.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 2, 1));
		gGeneral.setText("외부 동영상 플레이어 설정 (팟플레이어 권장)");
		gGeneral.setLayout(new GridLayout(2, false));

		potPlayerCombo = new ComboViewer(gGeneral, SWT.READ_ONLY);
		potPlayerCombo.getCombo().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		potPlayerCombo.setContentProvider(ArrayContentProvider.getInstance());
		potPlayerCombo.getCombo().setToolTipText("");
		potPlayerCombo.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				PlayerExternalType type = (PlayerExternalType) element;
				return type.label();
			}
		});
		
		potPlayerCombo.setInput(PlayerExternalType.values());
		// This listener uses playerPathTxt and fileChoiceBtn, which are created below. That works
		// only because nothing is selected before performDefaults runs at the end of
		// createContents.
		potPlayerCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// A type change resets the path: Basic fills in the program associated with mp4
				// and hides the button, and any other type clears the text so a program must be
				// picked before a non-Basic type can be saved.
				if(selection.size() > 0) {
					PlayerExternalType type = (PlayerExternalType) selection.getFirstElement();
					if(type == PlayerExternalType.Basic) {
						fileChoiceBtn.setVisible(false);
						String path = WinJNAUtil.getExtProgramPath("mp4");
						playerPathTxt.setText(path);
					}else {
						fileChoiceBtn.setVisible(true);
						playerPathTxt.setText("");
					}
				}
			}
		});

		// Read-only, so the path changes only through the combo listener, performDefaults or the
		// file dialog.
		playerPathTxt = new Text(gGeneral, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT).grab(false, false).align(SWT.FILL, SWT.CENTER).applyTo(playerPathTxt);

		fileChoiceBtn = new Button(gGeneral, SWT.PUSH);
		fileChoiceBtn.setImage(AMImages.Folder.getImage());
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(fileChoiceBtn);
		fileChoiceBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.SHEET);
				dialog.setText("동영상 연결 프로그램");
				dialog.setFilterExtensions(new String[] { "*.exe" });
				String playerPath = dialog.open();
				// A cancelled dialog returns null from open; only a non-empty chosen path replaces
				// the text, so the previous one stays otherwise.
				if (Utils.isNotEmpty(playerPath)) {
					playerPathTxt.setText(playerPath);
				}
			}
		});
		

		performDefaults();
		return composite;
	}

	@Override
	protected void performDefaults() {
		// Reloads the stored properties rather than built-in values, so Restore Defaults brings
		// back the last saved choice.
		String currentPEType = AMPropService.getInstance().getString(PropType.Player_External_Type);
		try {
			if(Utils.isNotEmpty(currentPEType)) {
				// valueOf throws for a name that matches no constant; the catch below then leaves
				// the combo empty and shownType null, so the next saveValues writes Basic because
				// null differs from Basic.
				PlayerExternalType type = PlayerExternalType.valueOf(currentPEType);
				// Setting the selection runs the listener too, so the path below is written after
				// it and replaces the empty text it sets for non-Basic types.
				potPlayerCombo.setSelection(new StructuredSelection(type));

				if(type == PlayerExternalType.Basic) {
					fileChoiceBtn.setVisible(false);
					String path = WinJNAUtil.getExtProgramPath("mp4");
					playerPathTxt.setText(path);
				}else {
					fileChoiceBtn.setVisible(true);
					String playerPath = AMPropService.getInstance().getString(PropType.Player_External_Path).trim();
					playerPathTxt.setText(playerPath);
				}
				shownType = type;
				shownPath = playerPathTxt.getText();
				super.performDefaults();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean performOk() {
		saveValues();
		// OK saves through saveValues, which writes the store itself whenever a value changed.
		return super.performOk();
	}

	@Override
	protected void performApply() {
		saveValues();
		AMPropService.getInstance().save();
		super.performApply();
	}
	
	//값을 저장한다.
	//Apply, OK 둘 다 동작할수 있도록
	private void saveValues() {
		if (potPlayerCombo == null) return;
		
		PlayerExternalType peType = (PlayerExternalType) potPlayerCombo.getStructuredSelection().getFirstElement();
		// Nothing chosen (no or an unknown type stored) is saved as Basic, the default type.
		if (peType == null) peType = PlayerExternalType.Basic;
		// Nothing changed since the page showed its values, for example stored Basic and OK
		// pressed untouched, so no property is written and PlayerService is not called.
		if (peType == shownType && playerPathTxt.getText().equals(shownPath)) return;
		// The record is updated before writing, so a following OK after Apply finds no change and
		// writes nothing again.
		shownType = peType;
		shownPath = playerPathTxt.getText();
		AMPropService.getInstance().setProp(PropType.Player_External_Type, peType.name());
		if(peType == PlayerExternalType.Basic) {
			AMPropService.getInstance().setProp(PropType.Player_External_Path, "");
		}else {
			String playerPath = playerPathTxt.getText();
			// A non-Basic type with no program chosen is saved as Basic, and the stored path is
			// left as it was.
			if(Utils.isEmpty(playerPath)) {
				AMPropService.getInstance().setProp(PropType.Player_External_Type, PlayerExternalType.Basic.name());
			}else {
				AMPropService.getInstance().setProp(PropType.Player_External_Path, playerPath);
			}
		}
		AMPropService.getInstance().save();
		
		PlayerService.getInstance().isUsePotPlayer(true);
	}
}
