/*
 * Shows a gallery of movie files whose thumbnails match the features of one chosen file's
 * thumbnail. createComposite builds a progress label above a Gallery widget, sizes items from the
 * stored thumbnail preferences, and wires mouse handlers that publish the selection and open a
 * large cover dialog on double click. imageCompare runs a background Job that compares every Adult
 * file against the chosen one and posts progress text to the UI thread through sync. It then hands
 * the matches to galleryLoading, which rebuilds the gallery as one group. imgLoading downloads
 * missing cover thumbnails on a thread pool, saves them to the database and applies them to items
 * on the UI thread.
 */
package com.brametix.app.parts.gallery;

import com.brametix.core.helper.BRAMETIXHelper;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.operator.ImageCompare;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.CoverLargeViewHandler;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Fixes the base part to MovieEntity; the gallery and mPart fields used below are inherited from
 * AbstractGalleryPart.
 */
public class EtcGalleryPart extends AbstractGalleryPart<MovieEntity>{
	
	/**
	 * Kept so the double-click handler can reach the shell and galleryLoading can re-layout the
	 * whole part.
	 */
	private Composite parent;
	
	/**
	 * Job and pool threads use this to get back onto the UI thread, since SWT widgets may only be
	 * touched there.
	 */
	@Inject	private UISynchronize sync;
	@Inject private EMenuService menuService;
	@Inject private ESelectionService selectionService;
	
	@Inject
	IAMPartService amPartService;

	DefaultGalleryGroupRenderer gr;
	
	int imgX = 220;
	int imgY = 195;

	Label progressLbl;
	
	@PostConstruct
	public void createComposite(MWindow mw, Composite parent) {
		this.parent = parent;
		
		// One column, so the progress row sits above the gallery and the gallery takes the
		// remaining height.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(comp);
		// Grabs width only, so the progress row keeps its natural height.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
		
		createProgress(comp);
		
		gallery = new Gallery(parent, SWT.MULTI|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		
		//Sync Mediatype 
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// Must run before the next line, because the thumbnail size is looked up through
		// getMediaType().
		setMediaType(mediaType);
		
		// sizes[0] is used as the item width and sizes[1] as the item height.
		int [] sizes = AMPropService.getInstance().getThumbSize(getMediaType());
		
		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(3);
		gr.setItemWidth(sizes[0]);
		gr.setItemHeight(sizes[1]);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
        	
        gallery.setGroupRenderer(gr);
        // Draws in low quality while the user scrolls and redraws in full quality after 500 ms
        // without input.
        gallery.setLowQualityOnUserAction(true);
        gallery.setHigherQualityDelay(500);
        
		gallery.setItemRenderer(new DefaultGalleryItemRenderer());
		
		if ( AMPropService.getInstance().isDarkTheme() ) {
			gallery.setBackground( GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
			gallery.setForeground( GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE) );
		}
		
		gallery.addMouseListener(new MouseListener() {
			@Override	public void mouseUp(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Cleared first, so a click that leaves no item selected also leaves nothing
				// selected in the workbench.
				selectionService.setSelection(null);

				GalleryItem[] selection = gallery.getSelection();
				if ( selection == null || selection.length < 1) {
					return;
				}
				
				selectionService.setSelection(selection);
				GalleryItem item = selection[0];
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				if ( selection.length < 1) {
					return;
				}
				
				GalleryItem item = selection[0];
				// Items built by galleryLoading carry MovieFileEntity data, which is why this cast
				// holds.
				MovieFileEntity movie = (MovieFileEntity)item.getData();
				
				if ( movie != null ) {
					CoverLargeViewHandler.openCoverDialog(
							parent.getShell(), movie.getCoverUrl(), true);
				}
			}
		});
		
		// The menu contributions are looked up by this id.
		menuService.registerContextMenu(gallery, "com.brametix.app.popupmenu.virtualgallery"); //$NON-NLS-1$
	}

	private void createProgress(Composite comp) {
		Group group = new Group(comp, SWT.SMOOTH);
		group.setText("Progress");
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(group);
		progressLbl = new Label(group, SWT.LEFT);
		progressLbl.setText("");
		// The 300-pixel width hint keeps the row from resizing each time the progress text
		// changes.
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(progressLbl);
	}
	
	private void loading() {
	}
	
	private List<MovieEntity> getLoadingList(int pageNo) {
		return null;
	}
	
	Image [] hasMovie = {AMImages.Has_Movie48.getImage()};
	
	private void galleryLoading(List<MovieFileEntity> loadingList) {
		
		galleryClear();
		
		// All items go into one group at index 0, matching the group-then-item walk in imgLoading.
		GalleryItem group = new GalleryItem(gallery, SWT.NONE, 0);
		for (MovieFileEntity entity : loadingList) {
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			
			Image itemImage = BRAMETIXHelper.getMovieFileImage(entity, ImageViewType.Thumbnail, item); 
			item.setImage(itemImage);
			item.setData(entity);
			
			String displayName = entity.getDisplayName(SortType.FileName);
			// For TV entries a grouped item shows only its title, and another item shows title
			// plus part, e.g. "Show - " followed by getPartGubun(). Non-TV entries and entries
			// with an empty title keep the file-name display name.
			if (entity.getMediaType().equals(MediaType.TV.name())) {
    			if (Utils.isNotEmpty(entity.getTitle()) && entity.isGroup()) {
    				displayName = entity.getTitle();
    			} else if (Utils.isNotEmpty(entity.getTitle())) {
    				displayName = entity.getTitle()+" - "+entity.getPartGubun();
    			}
    		}
			
			item.setText(displayName);
		}
		
		// Layout and redraw so the rebuilt items show at once.
		parent.redraw();
		parent.layout();
		parent.update();
		gallery.redraw();
	}

	private void imgLoading() {
		// Keyed by partNo and keeping the first item found, so each part is fetched once. With
		// three items sharing a partNo, only the first one gets the new image.
		Hashtable<String, GalleryItem> itemHash = new Hashtable<String, GalleryItem>();
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				MovieEntity entity = (MovieEntity)item.getData();
				if (!itemHash.containsKey(entity.getPartNo())) {
					itemHash.put(entity.getPartNo(), item);
				}
			}
		}
		
		ExecutorService executorService = Executors.newFixedThreadPool(30);
		
		for (final GalleryItem item : itemHash.values()) {
			final MovieEntity movie = (MovieEntity)item.getData();
			// Only entries with no stored cover and a non-empty cover URL are fetched.
			if (movie.getCover() == null && Utils.isNotEmpty(movie.getCoverUrl())) {
				
				Runnable runnable = new Runnable() {
		            public void run() {
		            	try {
		                	final byte [] imgData = ImageUtil.getThumbImage(movie.getCoverUrl());
		                	if (imgData == null) {
		                		return;
		                	}
		                	
		                	// The cover is saved to the database before the disposal check, so it
		                	// persists even if the gallery has closed meanwhile.
		                	sync.asyncExec( new Runnable() {
								
								@Override
								public void run() {
									
									movie.setCover(imgData);
									AMDB.getMediaDB().updateMovieDB(movie);
			                	
									if (gallery.isDisposed()) {
										return;
									}
									
									if (item != null) {
										Image image = new Image(Display.getDefault(), new ByteArrayInputStream(movie.getCover()));
										if (image != null && !item.isDisposed()) {
											item.setImage(image);
											gallery.redraw(item);
										}
									}
								}
							});
		                	
						} catch (Exception e) {e.printStackTrace();}
		            }
		        };
		        
		        executorService.execute(runnable);
 			}
		}
		
		// Queued downloads still run, but no new tasks are accepted; the method returns without
		// waiting for them.
		executorService.shutdown();
	}
	
	int progressCnt = 0;
	public void imageCompare(MovieFileEntity myFile) {
		
		if (PartsHelper.isFixedPart(mPart)) {
			return;
		}
		
		// Reset on the UI thread before the Job starts, so each run counts from zero.
		progressCnt = 0;
		progressLbl.setText("");
		
		Job job = Job.create("ImageCompare", monitor -> {
			// Runs on the Job's worker thread; the reference file is compared against every
			// Adult-type file.
			List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileAll(MediaType.Adult);
			List<MovieFileEntity> loadingList = new ArrayList<MovieFileEntity>();
			
			for (final MovieFileEntity candidate : fileList) {
				// Files are matched by path, so the reference file itself is skipped.
				if (candidate.getFilePath().equals(myFile.getFilePath())) {
					continue;
				}
				
				// Progress is posted for each candidate before the thumbnail check, so candidates
				// without a thumbnail are counted too. The label shows the total first, then the
				// running count.
				sync.asyncExec(() -> {
						progressCnt++; 
						String progressTxt = "["+fileList.size()+"/"+progressCnt+"] "+candidate.getFileName(); 
						progressLbl.setText(progressTxt);
				});
				
				if (candidate.getThumb() == null) {
					continue;
				}
				
				// Any positive feature-match count counts as a match.
				int cmpCnt = ImageCompare.compareFeature(myFile.getThumb(), candidate.getThumb());
				if (cmpCnt > 0) {
					loadingList.add(candidate);
				}
			}
			
			// The finished list is handed over only after the scan, and galleryLoading runs on the
			// UI thread.
			sync.asyncExec(() -> { galleryLoading(loadingList); });
		});
		
		job.schedule();
	}

	@Override
	public void refresh() {
		loading();
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {}

	
}
