/*
 * A part with four tabs (file folder, virtual folder, favourite playlist and favourite site
 * trees), each backed by an AMTabTreeViewer kept as the tab's data. Only the selected tab's viewer
 * is reloaded. refresh reads the media type in use from AMPropService, records it on the part and
 * passes it to the viewer's refreshRootInput. Tab switches, the part being brought to top and
 * broker events on the refresh and delete topics all lead to that reload.
 */
package com.brametix.app.parts.tree;

import com.brametix.app.parts.tree.ext.ExtListTreeViewer;
import com.brametix.app.parts.tree.favsite.FavTreeViewer;
import com.brametix.app.parts.tree.folder.FolderTreeViewer;
import com.brametix.core.parts.AMPart;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.nls.AMMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.event.Event;

public class AMMainTreePart extends AMPart<MyFileFolder> {

	@Inject private IEclipseContext context;
	@Inject private ESelectionService selectionService;
	private CTabFolder tabFolder;
	private CTabItem folderTabItem;
	private CTabItem virtualTabItem;
	private CTabItem favPlayTabItem;
	private CTabItem favSiteTabItem;
	
	@PostConstruct
	public void postConstruct(Composite parent) {

		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));
		
		SelectionListener tabSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				
				CTabItem item = tabFolder.getSelection();
				// The data is the viewer that createTabItem stored on the tab.
				AMTabTreeViewer viewer = (AMTabTreeViewer)item.getData();
				MediaType activeMediaType = AMPropService.getInstance().getMediaType();

				if( viewer.getTreeViewerType() == AMTreeViewerType.VirtualFolder ) {
					// The virtual folder tab accepts only these four media types. For any other
					// type the user is told so and sent back to tab 0, the folder tab.
					if( activeMediaType == MediaType.Adult || activeMediaType == MediaType.Movie  || activeMediaType == MediaType.TV || activeMediaType == MediaType.AdultImage  ) {
						if( viewer.getMediaType() != activeMediaType ) refresh(activeMediaType);
					}else {
						AMDialog.inform(AMMessages.Virtual_folder_donot_support);
						tabFolder.setSelection(0);
					}
				}else {
					if( viewer.getMediaType() != activeMediaType ) refresh(activeMediaType);
				}
				
				// The type in use is recorded even when no reload was needed.
				setMediaType(activeMediaType);
			}
		};

		tabFolder.addSelectionListener(tabSelectionListener);
		
		// Creation order fixes the tab indexes; the folder tab must come first because the
		// selection listener returns to index 0.
		folderTabItem = createTabItem(AMTreeViewerType.Folder);
		virtualTabItem = createTabItem(AMTreeViewerType.VirtualFolder);
		favPlayTabItem = createTabItem(AMTreeViewerType.FavPlayList);
		favSiteTabItem = createTabItem(AMTreeViewerType.FavSite);
		
		tabFolder.setSelection(folderTabItem);
		// A part first shown after the start-up media type event loads the type in use itself.
		refresh();
	}

	@Focus
	public void setFocus() {
	}

	/**
	 * Builds one tab and the viewer subclass that matches the given type, then injects the viewer
	 * and links it to the tab. A type that matches none of the branches leaves the tab with no
	 * control and null data.
	 */
	public CTabItem createTabItem(AMTreeViewerType treeViewerType) {
		
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		AMTabTreeViewer viewer = null;
		
		if( treeViewerType == AMTreeViewerType.Folder ) {

			tabItem.setText(AMMessages.File_folder);
			
			viewer = new FolderTreeViewer(tabFolder);
			
		}else if( treeViewerType == AMTreeViewerType.VirtualFolder) {

			tabItem.setImage(AMImages.Virtual_Folder.getImage());
			tabItem.setText(AMMessages.Virtual_folder);
			viewer = new ExtListTreeViewer(tabFolder, AMTreeViewerType.VirtualFolder);
			
		}else if( treeViewerType == AMTreeViewerType.FavPlayList ) {

			tabItem.setImage(AMImages.Playlist.getImage());
			tabItem.setText(AMMessages.Fav_recommend);
			viewer = new ExtListTreeViewer(tabFolder, AMTreeViewerType.FavPlayList);
			
		}else if( treeViewerType == AMTreeViewerType.FavSite ) {
			
			tabItem.setImage(AMImages.Fav_Site.getImage());
			tabItem.setText(AMMessages.Favorites);
			viewer = new FavTreeViewer(tabFolder);
			
		}
		
		if( viewer != null) {

			// Injection runs after the viewer's constructor, so the viewer's @Inject fields are
			// still null while that constructor runs.
			ContextInjectionFactory.inject(viewer, this.context);
			tabItem.setControl( viewer.getControl() );
			tabItem.setData( viewer );
			
		}
		
		return tabItem;
		
	}

	/**
	 * Assumes that a tab is selected; the tab's data is the viewer set in createTabItem.
	 */
	public AMTabTreeViewer  getSelectionViewer() {
		
		CTabItem item = tabFolder.getSelection();
		return (AMTabTreeViewer)item.getData();

	}
	
	private void refreshInput(AMTabTreeViewer viewer, MediaType mediaType) {
		viewer.refreshRootInput(mediaType);
	}

	@Override
	public void refresh() {
		// The type stored in AMPropService is the source of truth; the part records it and then
		// reloads with it.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		setMediaType(mediaType);
		refresh(getMediaType());
	}

	public void refresh(MediaType _mediaType) {
		
		// Until postConstruct has built the tab folder, calls do nothing.
		if( tabFolder != null ) {
			
			CTabItem item  = tabFolder.getSelection();
			AMTabTreeViewer viewer = (AMTabTreeViewer)item.getData();
			if( viewer != null) {
				refreshInput( viewer, _mediaType );
			}
		}
		
	}

	@Inject
	@Optional
	protected void handleBringToTop(@UIEventTopic(UIEvents.UILifeCycle.BRINGTOTOP) Event event) {
		// Reacts only when the element brought to top is this part's own model element, compared
		// by identity.
		if (mPart == event.getProperty(UIEvents.EventTags.ELEMENT)) {

			MediaType _mediaType = AMPropService.getInstance().getMediaType();
			// Reloads only if the type in use changed while the part was out of view.
			if( getMediaType() != _mediaType ) {
				setMediaType(_mediaType);
				refresh();
			}
		}
	}

	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") FavSiteEntity folder) {
		// The payload is ignored; the selected tab's tree is reloaded for the current type.
		refresh();
	}
	
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MyFileFolder folder) {
		refresh();
	}

	/** An item deleted from a gallery, such as a favourite site, leaves the tree too. */
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") GalleryItem item) {
		// The deleted item itself is not used; the whole selected tree is reloaded.
		refresh();
	}
	
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") MediaType newMediaType) {

		// Clears the old selection so that it cannot refer to entities of the previous type.
		selectionService.setSelection(null);		
		setMediaType(newMediaType);
		// setSelection sends no selection event, so the virtual folder type check in the listener
		// is skipped here.
		tabFolder.setSelection(folderTabItem);
		// refresh reads the type from AMPropService again and records that, so the tree loads the
		// stored type.
		refresh();
	}

	/**
	 * Selected entities are ignored by this part.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
	}
	
}
