/*
 * Builds a rounded radio toolbar for choosing how media is displayed (Gallery, Table or Live),
 * keeps that choice in preferences and announces it on the event broker. Clicks go through
 * selectMediaDisplayType, which stores the choice and posts it. setMediaDisplayTypeRadioBtn sets
 * the radio items in code and posts nothing. Both read and update currentMediaDisplayType, so a
 * choice equal to it is ignored. The two event handlers keep the application model's media tool
 * items in step with the current media type. They show the bar only in the Main perspective, and
 * there only for Adult, Movie and TV.
 */
package com.brametix.app.toolbar;

import com.brametix.app.handlers.FreezingModeHandler;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.nebula.roundedtoolbar.RoundedToolItem;
import com.brametix.nebula.roundedtoolbar.RoundedToolbar;
import com.brametix.resource.AMImages;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MediaToolCtrl {

	@Inject
	private MApplication app;

	@Inject
	private EModelService modelService;

	@Inject
	private IEventBroker eventBroker;

	/**
	 * The only widget the two event handlers hide or show.
	 */
	RoundedToolbar openTypeToolBar;

	RoundedToolItem galleryItem;
	RoundedToolItem tableItem;
	RoundedToolItem liveItem;

	/**
	 * Starts as null, so the first setMediaDisplayTypeRadioBtn call at the end of createGui goes
	 * through unless the stored type is also null.
	 */
	MediaDisplayType currentMediaDisplayType;

	@PostConstruct
	public void createGui(Composite parent) {
		openTypeToolBar = new RoundedToolbar(parent, SWT.NONE);
		openTypeToolBar.setCornerRadius(4);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(openTypeToolBar);
		// The bar keeps a 40-pixel height hint, is centred in its cell and takes no extra space.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(SWT.DEFAULT, 40).grab(false, false)
				.applyTo(openTypeToolBar);

		// Gallery
		galleryItem = new RoundedToolItem(openTypeToolBar, SWT.RADIO);
		galleryItem.setImage(AMImages.Gallery.getImage());
		galleryItem.setText(Messages.MediaToolCtrl_0);
		// All three items share one handler that reads the selection of every item, so it doesn't
		// matter which item raised the event.
		galleryItem.addListener(SWT.Selection, e -> selectMediaDisplayType());
		galleryItem.setVerticalAlignment(SWT.TOP);

		// Table
		tableItem = new RoundedToolItem(openTypeToolBar, SWT.RADIO);
		tableItem.setImage(AMImages.Table.getImage());
		tableItem.setText(Messages.MediaToolCtrl_1);
		tableItem.addListener(SWT.Selection, e -> selectMediaDisplayType());
		tableItem.setVerticalAlignment(SWT.TOP);

		// Live
		liveItem = new RoundedToolItem(openTypeToolBar, SWT.RADIO);

		liveItem.setImage(AMImages.Live.getImage());
		liveItem.setText(Messages.MediaToolCtrl_2);
		liveItem.addListener(SWT.Selection, e -> selectMediaDisplayType());
		liveItem.setVerticalAlignment(SWT.TOP);

		// spacer
		Label lbl = new Label(parent, SWT.NONE);
		// The spacer goes into parent, not the toolbar, so it sits beside the bar as a 10-pixel
		// gap.
		GridDataFactory.fillDefaults().hint(10, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).grab(false, false)
				.applyTo(lbl);

		initFreezingBtn();

		// This must run after all three items exist, because it sets each of them. It also records
		// the stored type as current, so a later click on that item returns early.
		setMediaDisplayTypeRadioBtn(AMPropService.getInstance().getMediaDisplayType());
	}

	/**
	 * Changes nothing unless Freezing_Mode is stored as true and the model holds the freezing tool
	 * item. In that case FreezingModeHandler.changeMenuItem marks the item.
	 */
	private void initFreezingBtn() {

		boolean isFreezing = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);

		if (isFreezing && modelService != null) {

			MToolItem toolItem = (MToolItem) modelService.find("com.brametix.app.handledtoolitem.freezing", app);

			if (toolItem != null) {
				FreezingModeHandler.changeMenuItem(toolItem, true);
			}
		}
	}

	/**
	 * Checks the items in the order gallery, table, live and takes the first one selected. If none
	 * is selected, or the choice equals currentMediaDisplayType, it returns. Example: the stored
	 * value is Table and the user clicks Gallery, so current becomes Gallery, the stored Table
	 * differs, and Gallery is saved and posted.
	 */
	private void selectMediaDisplayType() {

		MediaDisplayType selectType = null;

		if (galleryItem.getSelection()) {
			selectType = MediaDisplayType.Gallery;
		} else if (tableItem.getSelection()) {
			selectType = MediaDisplayType.Table;
		} else if (liveItem.getSelection()) {
			selectType = MediaDisplayType.Live;
		}

		if (selectType == null || currentMediaDisplayType == selectType) {
			return;
		}

		currentMediaDisplayType = selectType;

		// This second check, against the stored value, keeps the post from firing when preferences
		// already hold the type.
		MediaDisplayType oldType = AMPropService.getInstance().getMediaDisplayType();

		if (oldType != currentMediaDisplayType) {
			AMPropService.getInstance().setMediaDisplayType(currentMediaDisplayType);
			eventBroker.post("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType", currentMediaDisplayType);
		}
	}

	/**
	 * Turns on the one item that matches the type and turns the others off. It neither saves nor
	 * posts anything, so restoring a stored choice is not sent out as a change.
	 */
	private void setMediaDisplayTypeRadioBtn(MediaDisplayType changedMediaDisplayType) {

		if (currentMediaDisplayType == changedMediaDisplayType) {
			return;
		}

		currentMediaDisplayType = changedMediaDisplayType;

		galleryItem.setSelection(currentMediaDisplayType == MediaDisplayType.Gallery);
		tableItem.setSelection(currentMediaDisplayType == MediaDisplayType.Table);
		liveItem.setSelection(currentMediaDisplayType == MediaDisplayType.Live);
	}

	@Inject
	@Optional
	public void mediaTypeChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaType") MediaType mediaType) {

		String activePerspectiveID = AMPropService.getInstance().getActivePerspectiveID();

		// The tool item selection is updated whatever the perspective. Only visibility depends on
		// it.
		selectMediaToolItem(mediaType);

		// Outside the main perspective toolbar visibility follows perspectiveChangeEvent only.
		if (!PerspectiveType.Main.getID().equals(activePerspectiveID)) {
			return;
		}

		if (mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) {

			openTypeToolBar.setVisible(true);
		} else {
			openTypeToolBar.setVisible(false);
		}
	}

	/**
	 * Among all MToolItems in the application, only those whose id starts with the tool prefix are
	 * touched. Each of them is selected only if its id is the prefix plus the enum name. Example:
	 * MediaType.Movie selects the item whose id ends in ".tool.Movie" and deselects every other
	 * tool item.
	 */
	public void selectMediaToolItem(MediaType newMediaType) {
		List<MToolItem> items = modelService.findElements(app, null, MToolItem.class, null);

		String toolId = "com.brametix.app.handledtoolitem.tool." + newMediaType.name();

		for (MToolItem toolItem : items) {
			if (!toolItem.getElementId().startsWith("com.brametix.app.handledtoolitem.tool.")) {
				continue;
			}

			if (toolItem.getElementId().equals(toolId)) {
				toolItem.setSelected(true);
			} else {
				toolItem.setSelected(false);
			}
		}
	}

	@Inject
	@Optional
	public void perspectiveChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE") MPerspective perspective) {
		if (PerspectiveType.Main.getID().equals(perspective.getElementId())) {
			// The bar follows the type in use, as when it is chosen in Main.
			mediaTypeChangeEvent(AMPropService.getInstance().getMediaType());
		} else {
			openTypeToolBar.setVisible(false);
		}
	}
}
