/*
 * A preference page with three groups of settings. The first holds yes/no combos for update
 * checking, login and live view, plus a button that deletes the stored user ID and password. The
 * second holds a yes/no combo that blocks the web browser and a numeric port field. The third
 * shows the data folder, which is chosen through a dialog. createContents builds every widget and
 * then calls performDefaults, which reads each value from AMPropService. Apply and OK both call
 * saveValues, which writes the values back. Before it is saved, the port is reduced by getWebPort
 * to an integer string, falling back to 8887. The folder is saved only when it is non-empty and
 * exists on disk.
 */
package com.brametix.app.preferences.pages;

import com.brametix.app.dialog.BRAMETIXDataDirChoiceDialog;
import com.brametix.app.preferences.PrefMessages;
import com.brametix.core.helper.PrefHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 기타 선호설정 페이지
 */
public final class PrefPageEtc extends PreferencePage {

	/**
	 * Each yes/no combo holds the strings from PrefHelper.getYesNoSet, and its selected string is
	 * stored as is.
	 */
	private ComboViewer comboUpdate;
	private ComboViewer comboLogin;

	/**
	 * Disabled by performDefaults, so its stored value is shown and saved again unchanged.
	 */
	private ComboViewer comboLiveView;
	private ComboViewer comboWebBlock;
	/**
	 * Port field; the verify listener limits typing and getWebPort normalizes the text on load and
	 * save.
	 */
	private Text webPortTxt;

	/**
	 * Read-only; only the folder button or performDefaults change its text.
	 */
	Text brametixDataDirPathTxt;

	@Override
	protected Control createContents(Composite parent) {
		// composite
		Composite composite = new Composite(parent, SWT.NONE);
		{
			// main layout
			GridLayout layout = new GridLayout(1, false);
			composite.setLayout(layout);
		}

		Label label = null;
		{
			// 선호시스템 Group
			Group generalGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
			{
				// Three columns. The update and live-view rows span their combo over two cells,
				// while the login row puts the reset button in the third cell.
				GridLayoutFactory.fillDefaults().numColumns(3).applyTo(generalGroup);
				GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(generalGroup);
			}
			generalGroup.setText("");
			{
				// 업데이트확인
				label = new Label(generalGroup, SWT.RIGHT);
				GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(label);
				label.setText(PrefMessages.PrefPageEtc_1);

				comboUpdate = new ComboViewer(generalGroup, SWT.READ_ONLY);
				GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).span(2, 1).applyTo(comboUpdate.getCombo());
				comboUpdate.setContentProvider(ArrayContentProvider.getInstance());
				comboUpdate.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						// The input elements are the strings from getYesNoSet, so the element
						// itself is the label.
						return (String) element;
					}

				});
				// yes(true), no(false)
				comboUpdate.setInput(PrefHelper.getYesNoSet());

				// 로그인사용
				label = new Label(generalGroup, SWT.RIGHT);
				GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(label);
				label.setText(PrefMessages.PrefPageEtc_2);
				comboLogin = new ComboViewer(generalGroup, SWT.READ_ONLY);
				// No span here, because the reset button takes the third cell of this row.
				GridDataFactory.fillDefaults().grab(false, false).applyTo(comboLogin.getCombo());
				comboLogin.setContentProvider(ArrayContentProvider.getInstance());
				comboLogin.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						return (String) element;
					}

				});
				// yes(true), no(false)
				comboLogin.setInput(PrefHelper.getYesNoSet());
	      {
					// [사용자ID,PW 초기화]
					Button initBtn = new Button(generalGroup, SWT.NONE);
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(initBtn);
					initBtn.setText(PrefMessages.PrefPageEtc_3);
					// Nothing is deleted unless the user confirms the dialog.
					initBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
						if (AMDialog.isConfirmed(PrefMessages.PrefPageEtc_4)) {
							// The user ID and the password are each deleted from the AMDB conf
							// store, and then the completion message is shown.
							AMDB.getMyConfDB().deleteMyConf(PropType.User_ID, IDBConnection.DBType.AMDB);
							AMDB.getMyConfDB().deleteMyConf(PropType.User_Pass, IDBConnection.DBType.AMDB);
							// 완료
							AMDialog.inform(PrefMessages.PrefPageEtc_5);
						}
					}));
				}

				// 라이브뷰사용
				label = new Label(generalGroup, SWT.RIGHT);
				GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(label);
				label.setText(PrefMessages.PrefPageEtc_6);
				comboLiveView = new ComboViewer(generalGroup, SWT.READ_ONLY);
				GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).span(2, 1).applyTo(comboLiveView.getCombo());
				comboLiveView.setContentProvider(ArrayContentProvider.getInstance());
				comboLiveView.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						return (String) element;
					}

				});
				// yes(true), no(false)
				comboLiveView.setInput(PrefHelper.getYesNoSet());

			}

			// Web
	    {
	      Group webGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
	      {
					// Two columns: a label and then its control.
					GridLayoutFactory.fillDefaults().numColumns(2).applyTo(webGroup);
					// A fixed height hint of 60 for the web group.
					GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 60).align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(webGroup);
	      }
	      webGroup.setText("Web"); //$NON-NLS-1$
	      {
					// 웹브라우저 차단
					Label webBlockLabel = new Label(webGroup, SWT.RIGHT);
					GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(webBlockLabel);
					webBlockLabel.setText(PrefMessages.PrefPageEtc_8);
					comboWebBlock = new ComboViewer(webGroup, SWT.READ_ONLY);
					GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(comboWebBlock.getCombo());
					comboWebBlock.setContentProvider(ArrayContentProvider.getInstance());
					comboWebBlock.setLabelProvider(new LabelProvider() {
						@Override
						public String getText(Object element) {
							return (String) element;
						}

					});
					// yes(true), no(false)
					comboWebBlock.setInput(PrefHelper.getYesNoSet());
	      }
	      {
					// Port
					Label webPortLabel = new Label(webGroup, SWT.RIGHT);
					GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(webPortLabel);
					webPortLabel.setText(PrefMessages.PrefPageEtc_9);
					// text 포트 :
					webPortTxt = new Text(webGroup, SWT.BORDER);
					// The port field is 80 pixels wide and aligned right.
					GridData d = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
					d.widthHint = 80;
					webPortTxt.setLayoutData(d);
					webPortTxt.setText("");
					webPortTxt.addVerifyListener(new VerifyListener() {
						public void verifyText(VerifyEvent event) {
							// An empty insert, as when deleting, is allowed; otherwise only the
							// first character of the inserted text is tested. Typing "5" passes
							// and "a" is rejected. Text that still does not parse becomes 8887
							// when getWebPort runs on save.
							event.doit = event.text.length() == 0 || Character.isDigit(event.text.charAt(0));
						}
					});
	      }
	    }

			{
	      Group dataGroup = new Group(composite, SWT.SMOOTH);
	    	dataGroup.setText(PrefMessages.PrefPageEtc_amrcpdata_folder);
	      GridLayoutFactory.fillDefaults().margins(5,5).numColumns(2).applyTo(dataGroup);
	      GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(dataGroup);
	      {
	        // Read-only so the path only comes from the chooser dialog.
	        this.brametixDataDirPathTxt = new Text(dataGroup, SWT.BORDER | SWT.READ_ONLY);
	        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(this.brametixDataDirPathTxt);
	      }
	      {
	        final Button dirChoiceBtn = new Button(dataGroup, SWT.PUSH);
	        dirChoiceBtn.setImage(AMImages.Folder.getImage());
	        GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(dirChoiceBtn);
	        dirChoiceBtn.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	            // 기존 속성에서 data dir 을 가져온다.
	            String initFolder = AMPropService.getInstance().getString(PropType.BRAMETIX_Data_Dir);
	            // With no stored folder, the dialog starts in the parent of the install directory;
	            // for example /opt/app/bin leads to /opt/app.
	            if (Utils.isEmpty(initFolder)) {
	              // 다른폴더...
								String appDirPath = AppDirDescriptor.getInstance().getAppInstallDirPath();
								File appDir = new File(appDirPath);
	              initFolder = appDir.getParent();
	            }
	            BRAMETIXDataDirChoiceDialog dataDlg = new BRAMETIXDataDirChoiceDialog();
	            dataDlg.setInitFolder(initFolder);
	            // An empty or null result, as on cancel, leaves the current path in place.
	            String dataDir = dataDlg.open();
	            if (Utils.isNotEmpty(dataDir)) {
	              PrefPageEtc.this.brametixDataDirPathTxt.setText(dataDir);
	            }
	          }
	        });
	      }
	    }
		}

		// Called last because it fills every combo and text created above.
		performDefaults();
		return composite;
	}

	/**
	 * Saves before the superclass finishes OK.
	 */
	@Override
	public boolean performOk() {
		// save value
		saveValues();
		return super.performOk();
	}

	/**
	 * Saves before the superclass handles Apply.
	 */
	@Override
	protected void performApply() {
		// save value
		saveValues();
		super.performApply();
	}

	/**
	 * Each combo is selected by its stored string, which works because the input elements are
	 * those same strings.
	 */
	@Override
	protected void performDefaults() {
		// 업데이트확인
		comboUpdate.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Update_Check)));
		// 로그인사용
		comboLogin.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Use_Login)));
		// 라이브뷰사용
		comboLiveView.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Use_LiveView)));
		// Runs every time defaults load, so the user can never change live view here.
		comboLiveView.getControl().setEnabled(false);
		{
			// "웹브라우저 차단",
			comboWebBlock.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Web_Block)));
		}
		{
			// "웹브라우저 포트",
			String webPort = getWebPort(AMPropService.getInstance().getString(PropType.Web_Port));
			// The stored port goes through getWebPort, so a bad stored value shows as 8887.
			webPortTxt.setText(webPort);
		}
		// WorkSpace Dir( brametix folder )
		brametixDataDirPathTxt.setText(AMPropService.getInstance().getString(PropType.BRAMETIX_Data_Dir));
	}

	/**
	 * value save
	 */
	private void saveValues() {
		// Returns early when createContents never ran and no widgets exist; comboLiveView stands
		// for all of them.
		if (comboLiveView == null) {
			return; // createContents가 호출되지 않아서 초기화 되지 않으면...
		}

		// [라이브뷰사용]
		String liveView = (String) comboLiveView.getStructuredSelection().getFirstElement();
		// ----- combo selection
		// [업데이트확인]
		String updateCheck = (String) comboUpdate.getStructuredSelection().getFirstElement();
		// [로그인사용]
		String useLogin = (String) comboLogin.getStructuredSelection().getFirstElement();
		// 웹브라우저 차단
		String webBlock = (String) comboWebBlock.getStructuredSelection().getFirstElement();
		// 웹브라우저 포트
		String webPort = webPortTxt.getText().trim();
		// Normalizes the port, so an empty field is saved as "8887" and " 9090 " as "9090".
		webPort = getWebPort(webPort);

		// Each combo value is stored under its PropType key.
		AMPropService.getInstance().setProp(PropType.Update_Check, updateCheck);
		AMPropService.getInstance().setProp(PropType.Use_Login, useLogin);
		AMPropService.getInstance().setProp(PropType.Use_LiveView, liveView);
		AMPropService.getInstance().setProp(PropType.Web_Block, webBlock);
		AMPropService.getInstance().setProp(PropType.Web_Port, webPort);

    // WorkSpace Dir( brametix folder )
    String brametixDataDirPath = this.brametixDataDirPathTxt.getText();
    // An empty path is skipped and the previous stored folder is kept.
    if(Utils.isNotEmpty(brametixDataDirPath)) {
    	// brametix Workspace path validation
    	File dir = new File(brametixDataDirPath);
    	// A path that does not exist is not saved, so the earlier value stays.
    	if(dir.exists()) {
        // Set
    		AMPropService.getInstance().setProp(PropType.BRAMETIX_Data_Dir, brametixDataDirPath);
    	}
    }

	}

	/**
	 * Trims the text and parses it as an int, returning its decimal form; any parse failure gives
	 * 8887. For example "abc" gives "8887" and "080" gives "80".
	 */
	private static String getWebPort(String webPort) {
		// 숫자형식 체크
		webPort = webPort.trim();
		int portNo = 8887;
		try {
			portNo = Integer.parseInt(webPort);
		} catch (Exception e) {
			portNo = 8887;
		}

		// Returns the parsed number rather than the input, so leading zeros and a sign such as "+"
		// are dropped.
		return String.valueOf(portNo);
	}

}
