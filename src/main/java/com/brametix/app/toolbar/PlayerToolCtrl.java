/*
 * Builds a switch button that shows and sets the player type stored under Player_Type. Selected
 * means BRAMETIX and unselected means Basic. The button starts from the stored value, and each
 * user toggle writes the value back. The perspective event shows the holding composite only in the
 * Main perspective.
 */
package com.brametix.app.toolbar;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.model.type.PlayerType;
import com.brametix.ui.AMColor;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class PlayerToolCtrl {

	@PostConstruct
	public void createGui(Composite parent) {

		comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(comp);
		
		 // This layout data goes on parent, not on comp, so it sets the height hint and horizontal
		 // grab of the parent in its own container.
		 GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 25).grab(true,false).align(SWT.BEGINNING,	SWT.CENTER).applyTo(parent);

		final SwitchButton playerButton = new SwitchButton(comp, SWT.NONE);

		playerButton.setTextForSelect("BRAMETIX");//$NON-NLS-1$
		playerButton.setTextForUnselect("Win");//$NON-NLS-1$
		playerButton.setText("Player");//$NON-NLS-1$

		/* Set the colors for the selected properties */
		playerButton.setSelectedBackgroundColor(AMColor.getColor(3, 83, 151));
		playerButton.setSelectedForegroundColor(AMColor.getColor(255, 255, 255));

		/* Set the colors for the unselected properties */
		playerButton.setUnselectedBackgroundColor(AMColor.getColor(79, 81, 0));
		playerButton.setUnselectedForegroundColor(AMColor.getColor(255, 255, 255));

		/* Set the stored state as selected or not */
		playerButton.setSelection(PlayerType.BRAMETIX.name().equals(AMPropService.getInstance().getString(PropType.Player_Type)));

		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 25).grab(true,false).align(SWT.BEGINNING,	SWT.CENTER).applyTo(playerButton);       
        

		// Only user toggles write Player_Type. The listener is added after the initial
		// setSelection from the stored value, so that call stores nothing.
		playerButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (playerButton.getSelection()) {
					AMPropService.getInstance().setProp(PropType.Player_Type, PlayerType.BRAMETIX.name());
				} else {
					AMPropService.getInstance().setProp(PropType.Player_Type, PlayerType.Basic.name());
				}
			}

			// Default selection is ignored, so only widgetSelected writes the preference.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

	}

	/**
	 * Stays null until createGui runs. The perspective handler returns early while it is null or
	 * disposed, because events can arrive before the widget is built or after it is gone.
	 */
	Composite comp = null;
	@Inject
	@Optional
	public void perspectiveChangeEvent(
			@UIEventTopic("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE") MPerspective perspective) {
		
		if( comp==null || comp.isDisposed())return;
		
		if( PerspectiveType.Main.getID().equals(perspective.getElementId())){
			comp.setVisible(true);
		}else{
			comp.setVisible(false);
		}
	}
}
