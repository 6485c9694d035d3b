/*
 * Shows a studio's name and reference URL in a read-only two-column form. The studio comes from
 * the selection service when the part is built, and later from SELECTED_ENTITY_ITEM events.
 * getEvent stores the studio in maker before calling dataLoading, which fills the fields from that
 * field and enables the URL button only when a URL is present.
 */
package com.brametix.app.parts.info;

import com.brametix.entity.StudioEntity;
import com.brametix.resource.AMImages;
import com.brametix.util.Utils;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class InfoStudioPart {
	@Inject
	MPart mPart;
	
	Text nameText;
	Button pathBtn;
	Text urlText;
	/**
	 * The studio now shown; dataLoading reads this field and not its argument, so it must be set
	 * before dataLoading runs.
	 */
	StudioEntity maker;
	
	@Inject IEventBroker eventBroker;	

	@Inject
	public InfoStudioPart() {	}
	
	@PostConstruct
	public void postConstruct(Composite parent, ESelectionService selectionService) {
	    mPart.setLabel("스튜디오");
	    
	    if(selectionService.getSelection() instanceof StudioEntity) {
	    	this.maker = (StudioEntity) selectionService.getSelection();
		}	    
	    
	    parent.setLayout(new FillLayout());
		Composite comp = new Composite(parent, SWT.NONE);
		
		GridLayoutFactory.fillDefaults()
		.margins(5, 5)
		.numColumns(2)
		.applyTo(comp); 
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);   
		
		
		Label nameLbl = new Label(comp, SWT.NONE);

		nameLbl.setText("Name:");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(nameLbl);
		
		nameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		
		pathBtn = new Button(comp, SWT.NONE);
		pathBtn.setImage(AMImages.Url.getImage());
		pathBtn.setText("Ref Url");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(pathBtn);
		
		
		SelectionAdapter urlListener = new SelectionAdapter() {					
			@Override
			public void widgetSelected(SelectionEvent event) {
			}
		};
		pathBtn.addSelectionListener(urlListener);
		
		urlText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(urlText);
		
		
	     
	     
	     // Only a StudioEntity selection at build time fills the form; otherwise it stays blank
	     // until an event arrives.
	     if(maker != null) dataLoading(maker);
	}	

	
	private void dataLoading(Object entity) {
		// Reads maker, so getEvent and postConstruct both set or check maker before calling here.
		nameText.setText(maker.getStudioName());
		
		pathBtn.setData("url", maker.getRefUrl());	
		
		String url = maker.getRefUrl();
		// When Utils.isEmpty reports no URL, the text is cleared and the button disabled, so a
		// previous studio's URL is not left showing.
		if(Utils.isEmpty(url)) {
			urlText.setText("");
			pathBtn.setEnabled(false);
		} else {
			urlText.setText(url);
			pathBtn.setEnabled(true);
		}			
		
	} 	
	
	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") StudioEntity entity) {
		// A null event payload is dropped, so the last studio stays on screen.
		if(entity == null) return;
		
		this.maker = entity;
		dataLoading(entity);
	}
}
