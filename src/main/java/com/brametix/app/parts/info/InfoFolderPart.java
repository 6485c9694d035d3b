/*
 * Shows a folder's path, media type and sort value in a scrollable two-column form, and writes
 * edits straight to the folder database. The folder comes from the selection service when the part
 * is built, and later from SELECTED_ENTITY_ITEM events through getEvent. dataLoading fills the
 * fields from the folder's root folder and enables both combos only when the folder is its own
 * root. A change in either combo sets the value on the folder, stores it through AMDB and posts
 * REFRESH_ENTITYITEM so other parts reload it.
 */
package com.brametix.app.parts.info;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;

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
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class InfoFolderPart {
	@Inject
	MPart mPart;
	
	Button pathBtn;
	Text pathText;
	Combo typeCmb;
	Combo sortNoCmb;	
	Text ageText;
	Text heightText;
	
	Text cupSizeText;
		
	Button refUrl1_btn;

	/**
	 * The folder the form edits; the combo listeners write to it, so they rely on dataLoading
	 * having set it, and the combos stay disabled until then.
	 */
	MyFileFolder folder;
	
	@Inject IEventBroker eventBroker;	

	@Inject
	public InfoFolderPart() {	}
	
	@PostConstruct
	public void postConstruct(Composite parent, ESelectionService selectionService) {
	    mPart.setLabel("폴더 정보");
	    
	    // Only a MyFileFolder selection fills the form at build time; any other selection leaves
	    // folder null and the form blank.
	    if(selectionService.getSelection() instanceof MyFileFolder) {
			this.folder = (MyFileFolder) selectionService.getSelection();
		}	    
	    
		parent.setLayout(new FillLayout());
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
		

		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		
		GridLayoutFactory.fillDefaults()
		.margins(5, 5)
		.numColumns(2)
		.applyTo(comp); 
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);   
		
		pathBtn = new Button(comp, SWT.NONE);
		pathBtn.setImage(AMImages.Folder_Open.getImage());
		
		pathBtn.setText("패스:");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(pathBtn);	
		
		// The folder path is stored on the button as "url" and handed to the Windows URL protocol
		// handler through rundll32; a missing or empty path does nothing, and on failure the
		// started process is destroyed and the trace printed.
		SelectionAdapter urlListener = new SelectionAdapter() {					
			@Override
			public void widgetSelected(SelectionEvent event) {
				String url = (String) ((Button)event.getSource()).getData("url");						
				if(url != null && !"".equals(url)) { 
					url = url.trim();
					Process p = null;
					try { // Blocks
						p = Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);						
						p.waitFor();
					} catch(Exception e) {
						if(p != null) p.destroy();
						e.printStackTrace();
					}
				}
			}
		};
		pathBtn.addSelectionListener(urlListener);
		
		pathText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(pathText);
		

		
		Label typeCmbLabel = new Label(comp, SWT.NONE);
		typeCmbLabel.setText("미디어 타입");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(typeCmbLabel);		

		

		
		typeCmb = new Combo(comp, SWT.READ_ONLY);
		typeCmb.setBounds(50, 50, 150, 65);
		for(MediaType type : MediaType.values()) {
			typeCmb.add(type.name());
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(typeCmb);
		// Enabled by dataLoading once a folder is shown; until then there is nothing to update.
		typeCmb.setEnabled(false);
		
		typeCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String type = typeCmb.getText();
				if (MediaType.Image.name().equals(type))
					;
				
				
				// The combo text is a MediaType name, since the list was built from
				// MediaType.values().
				folder.setType(typeCmb.getText());				
				AMDB.getFolderDB().updateMyFolder(folder);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
			}
		});	    


		Label sortNoLbl = new Label(comp, SWT.NONE);
		sortNoLbl.setText("정렬 값");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(sortNoLbl);
		
		sortNoCmb = new Combo(comp, SWT.READ_ONLY);
		sortNoCmb.setBounds(50, 50, 150, 65);
		for(int i = 0; i < 10; i++) {
			sortNoCmb.add(String.valueOf(i));
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(sortNoCmb);
		// Disabled for the same reason as the type combo; dataLoading turns it on only for a root
		// folder.
		sortNoCmb.setEnabled(false);
		
		sortNoCmb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {				
				// The list holds only "0" to "9", so parseInt always gets one digit; picking "3"
				// stores sort number 3.
				folder.setSortNo(Integer.parseInt(sortNoCmb.getText()));				
				AMDB.getFolderDB().updateMyFolder(folder);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", folder);
			}
		});	   

	     scrolledComposite.setContent(comp);
	     // On each resize the content's minimum size is computed for the current client width, so
	     // the form fills the width and scrolls only vertically.
	     scrolledComposite.addControlListener(new ControlAdapter() {
	        public void controlResized(ControlEvent e) {
	           Rectangle r = scrolledComposite.getClientArea();
	           scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
	        }
	     });	 
	     
	     // postConstruct builds the widgets before this call, because dataLoading writes into
	     // them.
	     if(folder != null) dataLoading(folder);	     
	}	

	
	private void dataLoading(Object entity) {
		if(entity instanceof MyFileFolder) {
			this.folder = (MyFileFolder) entity;
			
			pathText.setText(folder.getPath());
			pathBtn.setData("url", folder.getPath());
			
			// Type and sort value shown are the root folder's, so a subfolder shows what its root
			// holds.
			MyFolder rootFolder = folder.getRootFolder();
			
			typeCmb.setText(rootFolder.getType());
			sortNoCmb.setText(String.valueOf(rootFolder.getSortNo()));
			
			// type and sort value can only be edited on the root folder
			boolean isRootFolder = folder.equals(rootFolder);
			typeCmb.setEnabled(isRootFolder);
			sortNoCmb.setEnabled(isRootFolder);
		}		
	} 	
	
	/**
	 * Optional injection lets the part be built without an event; a null payload fails the
	 * instanceof test in dataLoading and changes nothing.
	 */
	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") MyFileFolder entity) {
		dataLoading(entity);
	}
	
}
