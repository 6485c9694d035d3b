/*
 * Builds a navigation panel of radio buttons under titled separators, each tagged with a
 * ManageType, that opens the matching management part. One shared listener reads the type from the
 * clicked button and picks a part descriptor id and a percent. It then asks the part service to
 * show that part in a single fixed container and activates it.
 */
package com.brametix.app.parts.management;

import com.brametix.core.service.IAMPartService;
import com.brametix.util.Utils;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ManagementItemPart {

	@Inject
	private MPart mPart;

	@Inject
	private IAMPartService amPartService;

	/**
	 * Only Folder, Actor and Category get buttons here. The other values have no mapping in the
	 * listener, so selecting them would show nothing.
	 */
	public enum ManageType {
		Folder, Actor, Category, MyTag, Timeline, DuplicateFile
	}

	@PostConstruct
	public void createGUI(Composite parent) {

		GridLayoutFactory.fillDefaults().margins(3, 3).spacing(3, 3).numColumns(1).applyTo(parent);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		// A single listener serves all buttons, so each button must carry its ManageType as widget
		// data for the listener to tell them apart.
		SelectionListener listener = getSelectionListener();

		TitledSeparator sep0 = new TitledSeparator(comp, SWT.NONE);
		sep0.setAlignment(SWT.LEFT);
		sep0.setText("폴더 관리");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sep0);

		Button btn0 = new Button(comp, SWT.RADIO);
		btn0.setText("폴더별 룰 설정");
		btn0.setData(ManageType.Folder);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn0);
		btn0.addSelectionListener(listener);

		TitledSeparator sep1 = new TitledSeparator(comp, SWT.NONE);
		sep1.setAlignment(SWT.LEFT);
		sep1.setText("기준 데이타 관리");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sep1);

		Button btn1 = new Button(comp, SWT.RADIO);
		btn1.setText("배우 관리");
		btn1.setData(ManageType.Actor);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn1);
		btn1.addSelectionListener(listener);

		Button btn2 = new Button(comp, SWT.RADIO);
		btn2.setText("카테고리/나의태그 관리");
		btn2.setData(ManageType.Category);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btn2);
		btn2.addSelectionListener(listener);
	}

	private SelectionListener getSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				// The cast needs every button given this listener to hold a ManageType. Folder
				// maps to percent 100, while Actor and Category map to 70.
				ManageType type = (ManageType) btn.getData();
				String partDescId = "";
				String containerId = "com.brametix.app.partstack.management.main";
				int percent = 70;

				if (type == ManageType.Folder) {
					partDescId = "com.brametix.app.partdescriptor.FolderTablePart";
					percent = 100;
				} else if (type == ManageType.Actor) {
					partDescId = "com.brametix.movie.partdescriptor.EntPart";
					percent = 70;
				} else if (type == ManageType.Category) {

					partDescId = "com.brametix.app.partdescriptor.CategoryManageTablePart";
					percent = 70;
				}

				// An empty id means the type has no mapped part, so neither showPart nor activate
				// is called.
				if (Utils.isNotEmpty(partDescId)) {
					MPart part = amPartService.showPart(partDescId, containerId, percent);
					amPartService.activate(part);
				}
			}
		};
	}

}
