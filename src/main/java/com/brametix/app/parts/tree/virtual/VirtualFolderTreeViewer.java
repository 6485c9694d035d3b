/*
 * Builds the virtual folder tab: a two-column tree of category nodes, showing name and count,
 * inside a composite placed in the given tab folder. The tree is fed by VirtualListContentProvider
 * and reports selections to an injected VirtualSelectionListener. createComposite must run,
 * through @PostConstruct, before getControl returns anything but null and before refreshRootInput
 * touches the viewer. refreshRootInput supplies a fixed array of category roots for the media type
 * and expands some of them by position, so the order built in getVirtualRoots and the indexes used
 * there must stay in step. Header clicks cycle a sort state kept in sortingProperty and sort, and
 * install a matching comparator.
 */
package com.brametix.app.parts.tree.virtual;

import com.brametix.app.parts.tree.AMTabTreeViewer;
import com.brametix.app.parts.tree.AMTreeViewerType;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMColor;
import com.brametix.ui.widgets.tree.ExpandCollapseDoubleClickListener;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class VirtualFolderTreeViewer extends AMTabTreeViewer {

	Composite composite;
	CTabFolder tabFolder;
	VirtualListContentProvider contentProvider;

	/**
	 * Header text of the column sorted last, or null before any click; updateSortingProperty
	 * compares it by reference.
	 */
	String sortingProperty;
	/**
	 * A value of -1 sorts the chosen column ascending, 1 sorts it descending, and 0 falls back to
	 * each node's sortNo.
	 */
	int sort = 0;

	public VirtualFolderTreeViewer(CTabFolder tabFolder) {
		super(AMTreeViewerType.VirtualFolder);
		this.tabFolder = tabFolder;
	}

	@PostConstruct
	public void createComposite() {
		composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new FillLayout());

		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.getTree().setHeaderBackground(AMColor.getTreeHeaderBackColor());

		contentProvider = new VirtualListContentProvider();
		treeViewer.setContentProvider(contentProvider);

		treeViewer.addDoubleClickListener(new ExpandCollapseDoubleClickListener(treeViewer));

		ColumnViewerToolTipSupport.enableFor(treeViewer);

		// The listener is built through ContextInjectionFactory so that its @Inject fields are
		// filled from this viewer's context, which @PostConstruct guarantees is already injected.
		VirtualSelectionListener listener = ContextInjectionFactory.make(VirtualSelectionListener.class, context);
		treeViewer.addSelectionChangedListener(listener);

		createTreeColumn();
		
	}

	public void createTreeColumn() {

		TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.LEFT);
		column1.setLabelProvider(new DelegatingStyledCellLabelProvider(new VirtualFirstLabelProvider(treeViewer)));
		column1.getColumn().setMoveable(true);
		column1.getColumn().setText(AMMessages.Gubun);
		column1.getColumn().setWidth(300);

		// Clicking the header of the first column sorts by display name.
		column1.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSortingProperty(AMMessages.Gubun);
			}
		});

		TreeViewerColumn column2 = new TreeViewerColumn(treeViewer, SWT.RIGHT);
		column2.setLabelProvider(new DelegatingStyledCellLabelProvider(new VirtualDataCountLabelProvider(treeViewer)));
		column2.getColumn().setMoveable(true);
		String colName = AMMessages.Work_count;
		column2.getColumn().setText(colName);
		column2.getColumn().setWidth(60);

		// The captured colName is the same String object on every click, which lets the reference
		// check in updateSortingProperty recognise a repeat click.
		column2.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSortingProperty(colName);
			}
		});
	}

	/**
	 * Advances the sort state and replaces the comparator, and setComparator makes the viewer
	 * re-sort at once. A new column always starts at -1, and repeat clicks on the same column go
	 * -1, 1, 0, then -1 again, so three clicks on the name header give A to Z, then Z to A, then
	 * sortNo order.
	 */
	private void updateSortingProperty(String colName) {

		if (sortingProperty == colName) {
			if (sort == 1) {
				sort = 0;
			} else if (sort == -1) {
				sort = 1;
			} else if (sort == 0) {
				sort = -1;
			}
		} else {
			sortingProperty = colName;
			sort = -1;
		}
		// State 0 ignores the column and orders nodes by sortNo with larger numbers first, so
		// sortNo 5 comes before 2.
		if (sort == 0) {
			treeViewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					
					if (e1 instanceof MyTreeNodeEntity && e2 instanceof MyTreeNodeEntity) {
						Integer t1 = ((MyTreeNodeEntity) e1).getSortNo();
						Integer t2 = ((MyTreeNodeEntity) e2).getSortNo();

						return t2.compareTo(t1);
					}
					return 0;
				}
			});

		} else if (colName.equals(AMMessages.Gubun)) {

			treeViewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {

					if (e1 instanceof MyTreeNodeEntity && e2 instanceof MyTreeNodeEntity) {
						String t1 = ((MyTreeNodeEntity) e1).getDisplayName();
						String t2 = ((MyTreeNodeEntity) e2).getDisplayName();

						// The comparator reads the sort field at compare time: -1 gives natural
						// String order and 1 gives the reverse.
						return sort == -1 ? t1.compareTo(t2) : t2.compareTo(t1);
					}
					return 0;
				}
			});
		} else if (colName.equals(AMMessages.Work_count)) {

			treeViewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {

					if (e1 instanceof MyTreeNodeEntity && e2 instanceof MyTreeNodeEntity) {
						Long t1 = ((MyTreeNodeEntity) e1).getDataCount();
						Long t2 = ((MyTreeNodeEntity) e2).getDataCount();

						// Counts compare as Long values, so 3 sorts before 12 when ascending.
						return sort == -1 ? t1.compareTo(t2) : t2.compareTo(t1);
					}
					return 0;
				}
			});
		}
	}

	@Override
	public void refreshRootInput(MediaType mediaType) {
		setMediaType(mediaType);
		MyTreeNodeEntity[] roots = getVirtualRoots(mediaType);
		treeViewer.setInput(roots);
		if (roots != null) {
			List<MyTreeNodeEntity> expandList = new ArrayList<>();

			// The indexes match the order in getVirtualRoots, where 1 is SubTitle, 3 is Year, 4 is
			// Actor and 5 is Category; a non-null array for these types always holds eleven nodes,
			// so the indexes are in range.
			if (mediaType != MediaType.AdultImage) {
				expandList.add(roots[1]);		// 자막
				expandList.add(roots[3]);		// 제작년도
				expandList.add(roots[4]);		// 액터
				expandList.add(roots[5]);		// 카테고리
				
			} else if (roots.length > 0) {
				expandList.add(roots[0]);
				
			}
			MyTreeNodeEntity[] folderArr = new MyTreeNodeEntity[expandList.size()];
			expandList.toArray(folderArr);
			treeViewer.setExpandedElements(folderArr);
		}
	}

	/**
	 * Returns null for a null or unsupported media type, an empty array for AdultImage, and eleven
	 * new category nodes for Adult, Movie and TV; each call creates new node objects.
	 */
	private MyTreeNodeEntity[] getVirtualRoots(MediaType mediaType) {

		if (mediaType == null) {
			return null;
		}

		if ((mediaType != MediaType.Adult) && (mediaType != MediaType.Movie)
				&& (mediaType != MediaType.TV) && (mediaType != MediaType.AdultImage)) {
			return null;
		}

		List<MyTreeNodeEntity> extNodeList = new ArrayList<MyTreeNodeEntity>();

		if (mediaType != MediaType.AdultImage) {
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.MediaGroup));

			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.SubTitle));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Nation));

			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Year));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Actor));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Category));
			
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Maker));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Label));
			
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.ScreenSize));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.VCodec));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.ACodec));
		}
		
		MyTreeNodeEntity[] extNodeArr = new MyTreeNodeEntity[extNodeList.size()];		
		extNodeList.toArray(extNodeArr);
		
		return extNodeArr;
	}



	@Override
	public Composite getControl() {
		return composite;
	}
}
