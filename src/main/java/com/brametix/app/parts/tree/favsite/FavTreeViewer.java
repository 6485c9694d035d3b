/*
 * Builds the favorite-site tree tab: a multi-select TreeViewer with one name column inside a
 * composite in the tab folder. It adds entity drag and drop, tooltips, a context menu, and
 * forwarding of selections through FavSelectionListener. refreshRootInput loads the root sites for
 * a media type, and clicks on the column header cycle the sort order.
 */
package com.brametix.app.parts.tree.favsite;

import com.brametix.app.parts.tree.AMTabTreeViewer;
import com.brametix.app.parts.tree.AMTreeViewerType;
import com.brametix.core.dnd.AMEntityDropAdapter;
import com.brametix.core.dnd.AMEntityTransfer;
import com.brametix.core.dnd.TreeNodeDragListener;
import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;
import com.brametix.model.type.MediaType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.widgets.tree.ExpandCollapseDoubleClickListener;

import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class FavTreeViewer extends AMTabTreeViewer
{	
    Composite composite;
	FavTreeContentProvider	contentProvider;
	String sortingProperty;
	/**
	 * -1 sorts by name A to Z, 1 by name Z to A, and 0 by sort number.
	 */
	int sort = 0;
	
   	CTabFolder tabFolder;
	public FavTreeViewer(CTabFolder tabFolder)
	{
		super(AMTreeViewerType.FavSite);
		this.tabFolder = tabFolder;
	}
   
	/**
	 * Runs only after injection, so context and menuService are set before the drop adapter, the
	 * selection listener and the menu use them.
	 */
	@PostConstruct
	public void createComposite()
   	{
		composite = new Composite(tabFolder, SWT.NONE);
	    composite.setLayout(new FillLayout());
		
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		treeViewer = new TreeViewer(composite, style);
		treeViewer.getTree().setHeaderVisible(true);
					
		contentProvider = new FavTreeContentProvider();		
	    treeViewer.setContentProvider(contentProvider);
	 	treeViewer.addDoubleClickListener(new ExpandCollapseDoubleClickListener(treeViewer));
	 	
	 	ColumnViewerToolTipSupport.enableFor(treeViewer);
		
	    // The same transfer type and operations on both drag and drop allow entities to be copied
	    // or moved within this tree.
	    int ops = DND.DROP_COPY| DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] { AMEntityTransfer.getInstance() };
		treeViewer.addDragSupport(ops, transfers, new TreeNodeDragListener(treeViewer)); 
		treeViewer.addDropSupport(ops, transfers, new AMEntityDropAdapter(treeViewer, context)); 
		
		FavSelectionListener listener = ContextInjectionFactory.make(FavSelectionListener.class, context);
		treeViewer.addSelectionChangedListener(listener);
		
		Menu menu = new Menu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		menuService.registerContextMenu(treeViewer.getControl(), "com.brametix.app.popupmenu.favsite");
		
		createTreeColumn();
   	}
	
	public void createTreeColumn()
	{
		TreeViewerColumn nameColumn= new TreeViewerColumn(this.treeViewer, SWT.LEFT);
		nameColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new FavNameLabelProvider(treeViewer)));
		nameColumn.getColumn().setMoveable(true);
		nameColumn.getColumn().setText(AMMessages.Group_site);
		nameColumn.getColumn().setWidth(300);
		nameColumn.getColumn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSortingProperty(AMMessages.Group_site);
			}
		});
	}
	
	// cycles the sort order: descending name, ascending name, then by sort number
	private void updateSortingProperty(String colName) {
		// A first click on a column sets -1. Later clicks on the same column go -1, then 1, then
		// 0, then back to -1.
		if (sortingProperty == colName) {
			
			if (sort == -1) {
				sort = 1;
				
			} else if (sort == 1) {
				sort = 0;
				
			} else if (sort == 0) {
				sort = -1;
				
			}
		} else {
			sortingProperty = colName;
			sort = -1;
		}
		
		if (sort == 0) {
			treeViewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if(e1 instanceof FavSiteEntity && e2 instanceof FavSiteEntity) 
					{
						final Integer t1 = ((FavSiteEntity)e1).getSortNo();
						final Integer t2 = ((FavSiteEntity)e2).getSortNo();
						
						// Higher sort numbers come first; for example 5 sorts above 2.
						return t2.compareTo(t1);
				    }
					return 0;
				};

			});
		} else if (colName.equals(AMMessages.Group_site)) {
			treeViewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if(e1 instanceof FavSiteEntity && e2 instanceof FavSiteEntity)
					{
						final String t1 = ((FavSiteEntity)e1).getFavName();
						final String t2 = ((FavSiteEntity)e2).getFavName();
					
						return (sort == -1) ? t1.compareTo(t2) : t2.compareTo(t1);
				    }
					return 0;
				};

			});
		}
	}
	
	@Override
	public void refreshRootInput(MediaType mediaType)
	{
		this.setMediaType(mediaType);
		
		// The root array is both the input and the set of expanded elements, so each root opens
		// one level on load.
		List<FavSiteEntity> list = AMDB.getFavSiteDB().getFavSiteList(mediaType.name());
		FavSiteEntity[] favSiteArr = new FavSiteEntity[list.size()];
		list.toArray(favSiteArr);
		treeViewer.setInput(favSiteArr);
		treeViewer.setExpandedElements(favSiteArr);
	}
	
	@Override
	public Composite getControl() 
	{
		return composite;
	}
}
