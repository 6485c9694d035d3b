/*
 * Shows the files and subfolders of one folder as a thumbnail gallery and lets the user move
 * through it. A folder arrives through dataLoading, usually from receiveSelectedEntity, and only
 * Temp-type folders are taken. folderLoading lists the directory into fileMap and remembers it as
 * activeFolder, and loading sorts that map and rebuilds every gallery item from scratch. A mouse
 * press publishes the picked entity to the selection service, the part service and the event
 * broker. A double click either opens a subfolder in this same gallery or launches the file.
 */
package com.brametix.app.parts.gallery;

import com.brametix.app.parts.gallery.ext.TempGalleryItemRenderer;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.entity.AMEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;
import com.brametix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TempGalleryPart extends AbstractGalleryPart<FileTypeEntity> {
	private Composite parent;	
	Shell shell;
    /**
     * Holds the entries of the folder now shown, keyed by canonical path, so a path listed twice
     * keeps one entry; folderLoading replaces the whole map on each load and loading reads only
     * its values.
     */
    Hashtable<String, FileTypeEntity> fileMap = new Hashtable<String, FileTypeEntity>();
    boolean isCoverView = false;
    
	@Inject private ESelectionService selectionService;
	@Inject private IAMPartService amPartService;
    @Inject private IEventBroker eventBroker;
    
    MyFolder activeFolder;
    /**
     * Picks the order loading uses: FileSize gives largest first, and any other value sorts by
     * file name.
     */
    SortType sortType = SortType.FileSize;
    
	@PostConstruct
	public void createComposite(final Composite parent) {
		this.parent = parent;
		shell = parent.getShell();
		
		parent.setLayout(new FillLayout());
		
		// The gallery field is declared in AbstractGalleryPart; it must exist before mouse events
		// arrive, because each listener reads its selection.
		this.gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
	    gr.setMinMargin(2);
	    gr.setItemHeight(190);
	    gr.setItemWidth(200);
	    gr.setAutoMargin(true);
	    gr.setAnimation(true);	    
	    gr.setAlwaysExpanded(true);


	    gallery.setGroupRenderer(gr);
	    gallery.setLowQualityOnUserAction(true); // speeds up scrolling
	    gallery.setHigherQualityDelay(500);	    
	    
		gallery.setItemRenderer(new TempGalleryItemRenderer());
		
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {	
				// The selection is cleared first, so a press that picks nothing leaves the
				// selection service empty rather than holding the last pick.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1) return;

				selectionService.setSelection(selection);
				
				GalleryItem item = selection[0];				
				FileTypeEntity myFile = (FileTypeEntity) item.getData();

				
				// Only the first selected item is announced, even when SWT.MULTI lets several be
				// selected.
				amPartService.showPart(mPart, myFile);
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", myFile);	            
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();			
				if(selection.length < 1) return;				
				GalleryItem item = selection[0];				
				FileTypeEntity myFile = (FileTypeEntity) item.getData();
				
				// directories are browsed in place, files are opened with the system program
				if(myFile.isDirectory()) {
					// A subfolder gets a new Image-type folder and goes straight to folderLoading,
					// skipping the Temp check in dataLoading; it also becomes activeFolder, so
					// refresh reloads the subfolder.
					MyFolder imageFolder = new MyFileFolder();
					imageFolder.setPath(myFile.getFilePath());
					imageFolder.setType(MediaType.Image.toString());
					folderLoading(imageFolder);
				} else {
					Program.launch(myFile.getFilePath());
				}				
				
			}		
			        
        });
	}


	private void loading() {
		List<FileTypeEntity> myFileList = new ArrayList<FileTypeEntity>(fileMap.values());
		// For sizes 10, 300 and 50 bytes, the reversed size comparator gives 300, 50, 10.
		if (sortType == SortType.FileSize)
			myFileList.sort(Comparator.comparing(FileTypeEntity::getFileSize).reversed());
		else
			myFileList.sort(Comparator.comparing(FileTypeEntity::getFileName));
		
		gallery.removeAll();
        // All entries go under one group item, and the group renderer is set to always expanded,
        // so nothing stays hidden in a collapsed group.
        GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		
		for(FileTypeEntity myFile : myFileList) {
			// Subtitle files are in fileMap but get no gallery item.
			if(FileUtil.isSubTitleFile(myFile.getFilePath())) 
				continue;
				
			Image itemImage = null;
			if(myFile.isDirectory()) 
				itemImage = AMImages.Folder256.getImage();
			else {				
				// A file that cannot be read as an image keeps no picture, and the load goes on.
				if(FileUtil.isImageFile(myFile.getFileFullName()))
					try {
						itemImage = new Image(Display.getDefault(), myFile.getFilePath());
					} catch (SWTException e) {
						e.printStackTrace();
					}
			}
			
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			if(itemImage != null)
				item.setImage(itemImage);
			// The file's own image belongs to this item alone, so it goes when the item is removed
			// or the gallery closes. The shared folder image stays.
			if(itemImage != null && !myFile.isDirectory())
				item.addDisposeListener(e -> item.getImage().dispose());
			item.setData(myFile);
			item.setText(myFile.getFileName());
		}        
        
		// The parent and then the gallery are laid out and repainted, so the rebuilt items show at
		// once.
		parent.redraw();
		parent.layout();
		parent.update();
		
		gallery.redraw();
	}
    
	private void folderLoading(MyFolder myFolder) {
		this.activeFolder = myFolder;
		
		// The map is replaced before the directory is read, so a listing that fails still leaves
		// the map empty.
		fileMap = new Hashtable<String, FileTypeEntity>();		
		
		
        File[] subFiles = new File(myFolder.getPath()).listFiles();
        // listFiles returns null when the path is not a readable directory; then loading is
        // skipped and the gallery keeps its earlier items, while activeFolder already points to
        // the new folder.
        if(subFiles == null) return;
        
        for(int i = 0; i < subFiles.length; i++) {
        	try {
	        	FileTypeEntity myFile = new FileTypeEntity();
	        	// getCanonicalPath can throw IOException; the catch skips that one entry and goes
	        	// on with the rest.
	        	myFile.setFilePath(subFiles[i].getCanonicalPath());
	        	fileMap.put(myFile.getFilePath(), myFile);        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }				

		loading();
	}
	
	
	/**
	 * Lists activeFolder again from disk, picking up added or removed files, and does nothing
	 * before the first folder has been loaded.
	 */
	public void refresh() {
		if (activeFolder != null)
			folderLoading(activeFolder);
	}	



	public void dataLoading(AMEntity entity) {
		// A fixed part keeps what it shows and ignores new selections; any other part expects a
		// MyFolder and drops every folder whose media type is not Temp.
		if (PartsHelper.isFixedPart(mPart)) return;
		
		MyFolder myFolder = (MyFolder) entity;
		if (myFolder.getMediaType() != MediaType.Temp)	return;		
		
		folderLoading(myFolder);
	}
	
	
	/**
	 * Only the first entity of the list is used, so the list needs at least one element.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		dataLoading((AMEntity) entityList.get(0));
	}
	
	

}
