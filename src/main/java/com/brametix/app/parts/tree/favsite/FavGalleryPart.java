/*
 * Shows the favorite sites under a chosen folder as a thumbnail gallery, with one bold header item
 * per parent-folder name. postConstruct builds the layout, renderers, listeners and context menu
 * once. A selection then rebuilds the items: receiveSelectedEntity passes to itemChanged, then to
 * loadingByEntity, then to loadingGallery, which reads the sites from the database. Part
 * activation reloads the gallery when the preferred media type has changed, and the refresh topic
 * swaps one item's image in place. A mouse click publishes the clicked item to the selection
 * service, and a double click opens its URL.
 */
package com.brametix.app.parts.tree.favsite;

import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.osgi.service.event.Event;

public class FavGalleryPart extends AbstractGalleryPart<FavSiteEntity> 
{
    @Inject private EMenuService			menuService;
    @Inject private ESelectionService 		selectionService;

    private Composite parent;
	Group favGroup;
	DefaultGalleryGroupRenderer groupRenderer;
	
	/**
	 * Width and height in pixels of each gallery cell, passed to the group renderer.
	 */
	int imgX = 280;
	int imgY = 220;
	
	FavSiteEntity entity;
    
    /**
     * Runs once after injection, so menuService must already be injected before the context menu
     * is registered at the end.
     */
    @PostConstruct
	public void postConstruct(MApplication app, Composite parent)
  	{
        this.parent = parent;
		
        // The parent holds one column: a 4-column strip that grabs only horizontal space, then the
        // gallery, which grabs all remaining space.
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
        Composite comp = new Composite(parent, SWT.NULL);
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
        
		gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		groupRenderer = new DefaultGalleryGroupRenderer();
		groupRenderer.setMinMargin(3);
		groupRenderer.setItemWidth(imgX);
		groupRenderer.setItemHeight(imgY);
		// Auto margin spreads leftover row width between the 280 by 220 cells instead of leaving
		// it at the right edge.
		groupRenderer.setAutoMargin(true);
		
		// Caps the header icon drawn beside each group title at 17 by 17 pixels.
		groupRenderer.setMaxImageHeight(17);
		groupRenderer.setMaxImageWidth(17);
		
		gallery.setGroupRenderer(groupRenderer);
		// Draws at low quality while the user scrolls, then redraws at full quality 500 ms after
		// the action stops.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		
		gallery.setItemRenderer(new DefaultGalleryItemRenderer());
		
		if (AMPropService.getInstance().isDarkTheme())
		{
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}
		initListener();
		
 	    // An empty Menu must be attached to the control so the menu service has somewhere to
 	    // contribute the items registered under this id.
 	    Menu contextMenu = new Menu(gallery);
	    gallery.setMenu(contextMenu);
	    menuService.registerContextMenu(gallery, "com.brametix.app.popupmenu.favSiteGallery");
  	}
    
    /**
     * A null entity returns at once and leaves both the label and the gallery untouched.
     */
    private void loadingByEntity(FavSiteEntity entity)
    { 	 	
    	if (entity == null)
    		return;
    	
    	// The part tab shows a fixed prefix followed by the folder's name.
    	mPart.setLabel("[즐겨찾기] " + entity.getFavName());
    	List<FavSiteEntity> list = AMDB.getFavSiteDB().getAllSubFavSiteList(entity);
    	loadingGallery(list);
    }
    
    /**
     * Rebuilds the whole gallery from a flat list of sites, with one header per parent name and
     * its sites as children.
     */
    private void loadingGallery(List<FavSiteEntity> list)
    {  	 	
    	// Clearing comes before the null check, so a null list leaves an empty gallery.
    	galleryClear();
    	
    	if (list == null)
    		return;
    	
    	// group the sites by the name of their parent folder
    	Hashtable<String, List<FavSiteEntity>> hash = new Hashtable<String, List<FavSiteEntity>>();
    	// Sites with no parent are dropped. Two different parents with the same name merge into
    	// one group. A parent name must not be null, because Hashtable throws NullPointerException
    	// on a null key.
    	for (int i = 0; i < list.size(); i++)
    	{
    		FavSiteEntity fav = list.get(i);
    		
    		FavSiteEntity parent = fav.getParent();
    		if (parent == null)
    			continue;

    		String gubun = parent.getFavName();
    		List<FavSiteEntity> favGroupList = hash.get(gubun);
    		
    		if (favGroupList == null) 
    		{
    			favGroupList = new ArrayList<FavSiteEntity>();
    			favGroupList.add(fav);
    			hash.put(gubun, favGroupList);
    		} 
    		else 
    		{
    			favGroupList.add(fav);
    		}
    	}
		
        // Group headers appear in natural String order, so "B" comes before "a".
        List<String> groupList = new ArrayList<String>(hash.keySet());
        Collections.sort(groupList);
        
        // The runnable runs on the calling UI thread while a busy cursor is shown.
        BusyIndicator.showWhile(GUIHelper.getDisplay(), new Runnable() 
    	{
      		public void run() 
      		{        		    	
      			for (String group : groupList) 
      			{
		            List<FavSiteEntity> entList = hash.get(group);
		            		            
    	            // Group items carry no data. getEvent and the mouse listener rely on this when
    	            // they read data only from child items.
    	            GalleryItem groupItem = new GalleryItem(gallery, SWT.NONE);
    	            groupItem.setImage(AMImages.Woman.getImage());
    	            groupItem.setExpanded(true);
    	            
    	            groupItem.setBackground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(0, 50, 75));
    	            groupItem.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(255, 255, 255));
    	            groupItem.setFont(AMFonts.makeBoldFont(groupItem.getFont()));  
    	            
    	            groupItem.setText(group);
    	            
    	            for (FavSiteEntity entity : entList) 
    	            {
    	            	// The item is created before the image is decoded. If the bytes are bad,
    	            	// that item stays with its data but no image or text, and the loop goes on
    	            	// to the next site.
    	            	try 
    	            	{
    	            		GalleryItem item = new GalleryItem(groupItem, SWT.NONE);
    	                    item.setData(entity);
    	                    
    	                    Image image = null;
    	                    // A site's stored image bytes are used when present; otherwise the
    	                    // generic site icon is shown.
    	                    if (entity.getFavImage() != null)
    	                    	image = new Image(Display.getDefault(), new ByteArrayInputStream(entity.getFavImage()));
    	                    else
    	                    	image = AMImages.Site256.getImage();
    	                    item.setImage(image);
    	                    item.setText(entity.getFavName());
    	                    // Under this key the item renderer draws the star image for the site's
    	                    // rate in the cell's bottom-left corner.
    	                    item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", AMImages.getMyStarImg(entity.getFavRate()));
    					} 
    	            	catch (Exception e)
    	            	{
    						e.printStackTrace();
    					}
    	            }
      			}
      			// Relayout and repaint after all items are added, so the gallery sizes itself to
      			// the new content.
      			parent.redraw();
      			parent.layout();
      			parent.update();      
      			gallery.redraw();
      		}});
    }

    /**
     * Reacts only when this part is the activated element. It reloads only if the media type in
     * preferences differs from the one last stored here.
     */
    @SuppressWarnings("unchecked")
	@Inject
    @Optional
	public void handleBringToTop(@UIEventTopic(UIEvents.UILifeCycle.ACTIVATE) Event event) 
	{
		if (mPart == event.getProperty(UIEvents.EventTags.ELEMENT)) 
		{
			MediaType newMediaType = AMPropService.getInstance().getMediaType();
			MediaType oldMediaType = this.getMediaType();
			if (oldMediaType != newMediaType)
			{
				this.setMediaType(newMediaType);
				this.refresh();
			}			
		}
	}
	
	/**
	 * Only Adult, Movie, TV and Music go through loadingByEntity; any other media type empties the
	 * gallery.
	 */
	public void refresh()
	{
		MediaType mediaType = this.getMediaType();		
		if (mediaType == MediaType.Adult || mediaType == MediaType.Movie ||
			mediaType == MediaType.TV    || mediaType == MediaType.Music)
			loadingByEntity(null);
		else 
			galleryClear();
	}
	
	/**
	 * Searches two levels, headers and then their children, for the first item whose site id
	 * matches the posted entity. It redraws only that item and then stops.
	 */
	@SuppressWarnings("unchecked")
	@Inject
	@Optional		
    public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM")  FavSiteEntity entity) 
	{
        for (GalleryItem group : gallery.getItems())
        {
        	for(GalleryItem item : group.getItems())
        	{
        		FavSiteEntity itemEntity = (FavSiteEntity)item.getData();
        		if (itemEntity == null)
        		{
        			continue;
        		}        		
        		else if (itemEntity.getFavSiteId() == entity.getFavSiteId())
        		{
        			// When the posted entity has no image bytes, the item keeps its current image
        			// and is only repainted.
        			if (entity.getFavImage() != null)
        			{
        			    Image image = new Image(Display.getDefault(), new ByteArrayInputStream(entity.getFavImage()));	        			    
        	            item.setImage(image);
        			}
        			gallery.redraw(item);
        			return;
        		}
        	}
        }
	}
   
    /**
     * Stores the current preferred media type first. Only a site group reloads the gallery; a
     * plain site leaves it as it is.
     */
    public void itemChanged(FavSiteEntity entity)
    {
        MediaType newMediaType = AMPropService.getInstance().getMediaType();	
        this.setMediaType(newMediaType);
        
        if (entity.isSiteGroup())
        	loadingByEntity(entity);
    }
    
    /**
     * Expects a non-empty list and looks only at its first element.
     */
    protected void receiveSelectedEntity(List<Object> entityList)
    {
    	if(entityList.get(0) instanceof FavSiteEntity)
    	{
    		this.itemChanged((FavSiteEntity)entityList.get(0));
    	}
    }
	
    private void initListener()
	{
		gallery.addMouseListener(new MouseListener() 
		{
			@Override
			public void mouseUp(MouseEvent e) 
			{
				
			} 
			
			@Override
			public void mouseDown(MouseEvent e) 
			{
				// Clearing first means a click that selects nothing leaves no stale selection
				// behind.
				selectionService.setSelection(null);
		    	
		    	GalleryItem[] selection = gallery.getSelection();
		    	if (selection == null || selection.length < 1)
		    		return;
		    			    	
		    	GalleryItem item = selection[0];
		    	
		    	// The GalleryItem itself is published, not its FavSiteEntity.
		    	selectionService.setSelection(item);
		    	
		    	final FavSiteEntity entity = (FavSiteEntity)item.getData();
		    	if (entity == null)
		    		return;
		    	
		    	if (e.count == 1)
		    	{
		    		
		    	}
		    	else if (e.count == 2)
		    	{
		    		// On the second click of a double click, a non-empty URL is opened by the
		    		// platform's default handler.
		    		if (Utils.isNotEmpty(entity.getFavUrl()))
		    			Program.launch(entity.getFavUrl());
		    	}
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{
				
			}
		});
		
		gallery.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) 
			{
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || 
				    e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT)
				{
					List<FavSiteEntity> list = getSelectedItem();
					if (list.size() < 1)
						return;
					else
					{
						;
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) 
			{	
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL)
				{
					int keyCode = e.keyCode;
				}
			}
		});
	}
 }
