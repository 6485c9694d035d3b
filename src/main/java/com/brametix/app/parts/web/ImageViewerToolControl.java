/*
 * Builds a single switch control that shows and edits the image fix-window flag held by
 * AMPropService. Toggling the switch stores the new boolean through setImageFixWindow and posts it
 * on the event broker topic. When the control is created, the switch starts from the stored value.
 */
package com.brametix.app.parts.web;

import com.brametix.model.preferences.AMPropService;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class ImageViewerToolControl {

	@Inject
	private IEventBroker eventBroker;

	@PostConstruct
	public void createGui(Composite parent) {

		// Zero margins and spacing on both the parent and the container keep the 110-pixel-wide
		// switch flush in the tool area, centred horizontally.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

		Composite toolContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
		toolContainer.setLayoutData(GridDataFactory.fillDefaults().grab(false, true)
				.align(SWT.CENTER, SWT.FILL).hint(110, SWT.DEFAULT).create());

		final SwitchButton fixWindowBtn = new SwitchButton(toolContainer, SWT.NONE);
		fixWindowBtn.setInsideMargin(3, 1);
		fixWindowBtn.setText("창에맞추기");
		fixWindowBtn.setLayoutData(GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.CENTER, SWT.CENTER).hint(110, 20).create());
		fixWindowBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				boolean isFixed = fixWindowBtn.getSelection();

				AMPropService.getInstance().setImageFixWindow(isFixed);
				// The preference is written before the asynchronous post, so a subscriber that
				// reads AMPropService sees the same value as the event payload.
				eventBroker.post("TOPIC_BRAMETIX/IMAGE_FIX_WINDOW", isFixed);
			}
		});

		// 현재 맞춤 여부 선택처리
		boolean isFixed = AMPropService.getInstance().isImageFixWindow();
		fixWindowBtn.setSelection(isFixed);
	}
}
