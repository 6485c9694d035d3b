/*
 * Base for the tree viewers shown in the main tree part's tabs. Each viewer keeps its tab type,
 * fixed at construction, and the media type it holds. Subclasses supply the control placed in the
 * tab and the reload of the root input. The injected fields are filled by the owning part after
 * construction.
 */
package com.brametix.app.parts.tree;

import com.brametix.model.type.MediaType;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public abstract class AMTabTreeViewer {

	@Inject protected IEclipseContext context;
	@Inject protected EMenuService menuService;
	@Inject protected IEventBroker eventBroker;
	/**
	 * Stays null until setMediaType is called; the main tree part compares it with the type in use
	 * to decide whether to reload.
	 */
	MediaType mediaType;
	protected TreeViewer treeViewer;
	AMTreeViewerType treeViewerType;

	public AMTabTreeViewer(AMTreeViewerType treeViewerType ) {
		this.treeViewerType = treeViewerType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public AMTreeViewerType getTreeViewerType() {
		return treeViewerType;
	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	public abstract Composite getControl();
	/**
	 * Called by the main tree part with the media type to load into the tree.
	 */
	public abstract void refreshRootInput(MediaType mediaType);
}
