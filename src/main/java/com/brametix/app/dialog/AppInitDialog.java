/*
 * Modal settings dialog that lets the user request one of four resets: preferences, extension
 * modules, the database, or everything. Each reset has its own section with a dotted titled
 * separator, a blue button and a description label. Every button calls init with its InitType.
 * init asks for confirmation, stores the type in the user-home config, saves it, and then offers
 * to restart the application. The restart message says the reset itself happens on the next
 * launch. The button bar has only a close button.
 */
package com.brametix.app.dialog;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.config.AppDirConfig;
import com.brametix.config.InitType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.greip.separator.LineStyle;
import org.greip.separator.Separator;

public class AppInitDialog extends Dialog {

	/**
	 * Created in createDialogArea and registered with GUIHelper.addDisposer against the container,
	 * so it exists only while the dialog area is built.
	 */
	Font boldFont;

	public AppInitDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("초기화 및 클린 적용 (에러 조치)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Uses a single column with a horizontal margin of 10 and no vertical margin. Each section
		// stacks a full-width separator and then a two-column group beneath it.
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 0).numColumns(1).create());

		// Must be created after the container exists, because it is derived from that control.
		boldFont = AMFonts.makeBoldFont(container);
		GUIHelper.addDisposer(container, new Resource[] { boldFont });

		// 환경설정 초기화
		Separator settingSeparator = new Separator(container, SWT.HORIZONTAL);
		settingSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		settingSeparator.setText("환경설정 초기화");
		settingSeparator.setMarginHeight(5);
		settingSeparator.setMarginWidth(5);
		settingSeparator.setLineStyle(LineStyle.Dot);

		Composite settingGroup = new Composite(container, SWT.SMOOTH);
		settingGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// Has two columns: the action button on the left and its explanation label on the right.
		settingGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(2).create());

		Button settingBtn = new Button(settingGroup, SWT.NONE);
		settingBtn.setText("환경 설정 초기화 하기");
		settingBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(settingBtn);

		// Clicking only goes through init, which records a reset request; nothing is cleared while
		// the dialog is open.
		settingBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			init(InitType.Setting);
		}));

		CLabel settingLbl = new CLabel(settingGroup, SWT.MULTI);
		// A width hint of 400 sets the label's preferred width, so the long description does not
		// size the dialog to its full single-line text.
		settingLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(400, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
		settingLbl.setText("환경 설정 정보를 초기화 합니다.(사용자 정보를 포함한 모든 설정 정보)");
		
		
		// 확장 모듈 초기화
		Separator extModuleSeparator = new Separator(container, SWT.HORIZONTAL);
		extModuleSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		extModuleSeparator.setText("확장 모듈 초기화");
		extModuleSeparator.setMarginHeight(5);
		extModuleSeparator.setMarginWidth(5);
		extModuleSeparator.setLineStyle(LineStyle.Dot);

		Composite extModuleGroup = new Composite(container, SWT.SMOOTH);
		extModuleGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		extModuleGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(2).create());

		Button extModuleBtn = new Button(extModuleGroup, SWT.NONE);
		extModuleBtn.setText("확장 모듈 초기화 하기");
		extModuleBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(extModuleBtn);

		extModuleBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			init(InitType.ExtModule);
		}));

		CLabel extModuleLbl = new CLabel(extModuleGroup, SWT.MULTI);
		extModuleLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(400, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
		extModuleLbl.setText("확장 모듈을 초기화 합니다.-내장 플레이어, VPN등의 업데이트에 문제가 발생될 경우 사용해주세요.");
		
		// DB 초기화
		Separator dbSeparator = new Separator(container, SWT.HORIZONTAL);
		dbSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		dbSeparator.setText("DB 초기화");
		dbSeparator.setMarginHeight(5);
		dbSeparator.setMarginWidth(5);
		dbSeparator.setLineStyle(LineStyle.Dot);

		Composite dbGroup = new Composite(container, SWT.SMOOTH);
		dbGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		dbGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(2).create());

		Button dbBtn = new Button(dbGroup, SWT.NONE);
		dbBtn.setText("DB 초기화 하기");
		dbBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(dbBtn);

		dbBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			init(InitType.DB);
		}));

		CLabel dbLbl = new CLabel(dbGroup, SWT.MULTI);
		dbLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(400, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
		dbLbl.setText("DB에 문제가 발생하였거나, 파일이 손상된 경우에 적용해주세요.");
		
		// 전체 초기화
		Separator allSeparator = new Separator(container, SWT.HORIZONTAL);
		allSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		allSeparator.setText("전체 초기화");
		allSeparator.setMarginHeight(5);
		allSeparator.setMarginWidth(5);
		allSeparator.setLineStyle(LineStyle.Dot);

		Composite allGroup = new Composite(container, SWT.SMOOTH);
		allGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		allGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(2).create());

		Button allBtn = new Button(allGroup, SWT.NONE);
		allBtn.setText("전체 초기화 하기");
		allBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(allBtn);

		allBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			init(InitType.All);
		}));

		CLabel allLbl = new CLabel(allGroup, SWT.MULTI);
		allLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.hint(400, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER).create());
		allLbl.setText("전체 정보를 초기화 합니다. - 사용자가 구성한 모든 정보들도 초기화 됩니다.");
		
		return container;

	}
	
	/**
	 * If the first prompt is declined, the method returns before touching the config. If the first
	 * prompt is accepted but the restart prompt is declined, the chosen type stays saved. For
	 * example, pressing the DB button, confirming and then refusing the restart leaves initType =
	 * DB persisted, and the restart message says that reset is carried out whenever the program
	 * next starts.
	 */
	private void init(InitType type) {
		if (!AMDialog.isConfirmed("초기화 진행 확인", "[" + type.toString() + "] 초기화를 진행하시겠습니까 ? ")) {
			return;
		}
		
		// 초기화 설정
		AppDirConfig.getInstance().getUserHomeConfig().initType = type;
		AppDirConfig.getInstance().saveUserHomeConfig();
		
		// 재시작 확인
		if (AMDialog.isConfirmed("재시작", "프로그램이 재실행될 경우, ["+ type.toString() + "] 의 초기화가 진행됩니다.\n재시작 하시겠습니까?")) {
			// Reached only after both confirmations.
			BRAMETIXApplication.getInstance().restart();
		}
	}

	@Override
	protected void okPressed() {
		// Only delegates to the parent. The button bar created below has no OK button.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the default OK/Cancel pair with a single Cancel-ID button labelled close.
		// Closing the dialog does not undo a reset type that init has already saved.
		createButton(parent, IDialogConstants.CANCEL_ID, "닫기", false);
	}

}
