/*
 * Builds a two-column tree tab inside a CTabFolder that lists report categories for a media type
 * and lets the user open them. After injection, createComposite builds the composite, tree,
 * content provider, double-click expand and collapse, tooltips and a context-made selection
 * listener, then adds the columns. Clicking a column header cycles that column through ascending,
 * descending and a sort-number order by swapping the viewer comparator. refreshRootInput picks
 * root nodes by viewer type (favourites or virtual folders), sets them as input and expands some
 * of them.
 */
package com.brametix.app.parts.tree.ext;

import com.brametix.app.parts.tree.AMTabTreeViewer;
import com.brametix.app.parts.tree.AMTreeViewerType;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.widgets.tree.ExpandCollapseDoubleClickListener;

import java.util.ArrayList;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ExtListTreeViewer extends AMTabTreeViewer {
	Composite composite;
	CTabFolder tabFolder;
	ExtListContentProvider contentProvider;

	String sortingProperty;
	/**
	 * State 0 still installs a comparator, one that orders by sort number descending instead of
	 * leaving rows in their input order.
	 */
	int sort = 0;		// 0:no, -1:asc, 1:desc
	/**
	 * The initializer runs after super(...) returns and is then overwritten by the constructor
	 * argument.
	 */
	AMTreeViewerType treeViewerType = AMTreeViewerType.VirtualFolder;

	public ExtListTreeViewer(CTabFolder tabFolder, AMTreeViewerType treeViewerType) {
		super(treeViewerType);
		this.tabFolder = tabFolder;
		this.treeViewerType = treeViewerType;
	}

	@PostConstruct
	public void createComposite() {
		composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new FillLayout());

		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		treeViewer.getTree().setHeaderVisible(true);

		contentProvider = new ExtListContentProvider();
		treeViewer.setContentProvider(contentProvider);

		treeViewer.addDoubleClickListener(new ExpandCollapseDoubleClickListener(treeViewer));

		// tooltip
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		// Making the listener through ContextInjectionFactory fills its @Inject fields from this
		// context; creating it with plain new would leave them unset.
		ExtSelectionListener listener = ContextInjectionFactory.make(ExtSelectionListener.class, context);
		treeViewer.addSelectionChangedListener(listener);

		createTreeColumn();
	}

	public void createTreeColumn()
	{
		final TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.LEFT);
		// The name column shows the display name, the node image and the blue resolution
		// highlighting from ExtFirstLabelProvider.
		column1.setLabelProvider(new DelegatingStyledCellLabelProvider(new ExtFirstLabelProvider(treeViewer)));
		column1.getColumn().setMoveable(true);
		column1.getColumn().setText(AMMessages.Gubun);
		column1.getColumn().setWidth(300);
		column1.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The localized title itself is passed as the sort key, so updateSortingProperty
				// can match it against AMMessages.Gubun.
				updateSortingProperty(AMMessages.Gubun);
			}
		});

		final TreeViewerColumn column2 = new TreeViewerColumn(treeViewer, SWT.RIGHT);
		// The count column is right-aligned and blank for nodes whose count is not positive.
		column2.setLabelProvider(new DelegatingStyledCellLabelProvider(new ExtDataCountLabelProvider(treeViewer)));
		column2.getColumn().setMoveable(true);
		// Held in a final local so the anonymous listener can capture it. It is the same String
		// object as AMMessages.Work_count, which the reference check in updateSortingProperty
		// depends on.
		final String colName = AMMessages.Work_count;
		column2.getColumn().setText(colName);
		column2.getColumn().setWidth(60);
		column2.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSortingProperty(colName);
			}
		});
	}

	/**
	 * Advances the sort state for a header click and installs the matching comparator. A repeat
	 * click on the same header cycles -1 to 1 to 0 to -1, and a click on the other header restarts
	 * at -1. Example: three clicks on the name header give ascending, descending, then sort-number
	 * order; a fourth click gives ascending again.
	 */
	private void updateSortingProperty(String colName) {
		// == compares references here, which matches because both header listeners pass the
		// AMMessages field values themselves.
		if (sortingProperty == colName) {
			if (sort == -1) sort = 1;
			else if (sort == 1) sort = 0;
			else if (sort == 0) sort = -1;
		} else {
			sortingProperty = colName;
			sort = -1;
		}

		// In state 0 the column is ignored: t2 is compared with t1, so larger sort numbers come
		// first.
		if (sort == 0) {
			treeViewer.setComparator(new ViewerComparator() {			// ViewerComparator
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
			treeViewer.setComparator(new ViewerComparator() {			// ViewerComparator
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if (e1 instanceof MyTreeNodeEntity && e2 instanceof MyTreeNodeEntity) {
						String t1 = ((MyTreeNodeEntity) e1).getDisplayName();
						String t2 = ((MyTreeNodeEntity) e2).getDisplayName();
						// Ascending uses natural String order, which is case-sensitive: "Zeta"
						// sorts before "alpha" because uppercase letters have lower code points.
						return sort == -1 ? t1.compareTo(t2) : t2.compareTo(t1);
					}
					return 0;
				}
			});
		} else if (colName.equals(AMMessages.Work_count)) {
			treeViewer.setComparator(new ViewerComparator() {			// ViewerComparator
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if (e1 instanceof MyTreeNodeEntity && e2 instanceof MyTreeNodeEntity) {
						Long t1 = ((MyTreeNodeEntity) e1).getDataCount();
						Long t2 = ((MyTreeNodeEntity) e2).getDataCount();
						// Counts are compared as Long values, not as displayed text, so ascending
						// puts 3 before 12.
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
		if (getTreeViewerType() == AMTreeViewerType.FavPlayList) {
			MyTreeNodeEntity[] roots = getFavPlayRoots(mediaType);
			treeViewer.setInput(roots);

			// Expansion happens only when roots were built. For an unsupported or null media type
			// the input is set to null and nothing is expanded.
			if (roots != null) {
				// Every favourites root is expanded; for AdultImage that is the single FavMedia
				// node.
				List<MyTreeNodeEntity> expandList = new ArrayList<MyTreeNodeEntity>();
				for (MyTreeNodeEntity node : roots) {
					expandList.add(node);
				}
				MyTreeNodeEntity[] nodeArr = new MyTreeNodeEntity[expandList.size()];
				expandList.toArray(nodeArr);
				treeViewer.setExpandedElements(nodeArr);
			}
		} else if (getTreeViewerType() == AMTreeViewerType.VirtualFolder) {
			MyTreeNodeEntity[] roots = getVirtualRoots(mediaType);
			treeViewer.setInput(roots);

			if (roots != null) {
				List<MyTreeNodeEntity> expandList = new ArrayList<MyTreeNodeEntity>();
				// Indices 1, 3, 4 and 5 are SubTitle, Year, Actor and Category in the order
				// getVirtualRoots adds them, so reordering that list changes which folders open.
				if (mediaType != MediaType.AdultImage) {
					expandList.add(roots[1]);
					expandList.add(roots[3]);
					expandList.add(roots[4]);
					expandList.add(roots[5]);
				} else if (roots.length > 0) {
					expandList.add(roots[0]);
				}

				MyTreeNodeEntity[] folderArr = new MyTreeNodeEntity[expandList.size()];
				expandList.toArray(folderArr);
				treeViewer.setExpandedElements(folderArr);
			}
		}
	}

	/**
	 * Returns null for a null media type or any type other than Adult, Movie, TV and AdultImage.
	 * AdultImage gets only the favourites node, and the other three types get six roots in a fixed
	 * order.
	 */
	private MyTreeNodeEntity[] getFavPlayRoots(MediaType mediaType) {
		if (mediaType  == null) return null;
		if (mediaType != MediaType.Adult && mediaType != MediaType.Movie && mediaType != MediaType.TV && mediaType != MediaType.AdultImage) return null;
		List<MyTreeNodeEntity> treeNodeList = new ArrayList<MyTreeNodeEntity>();
		if (mediaType == MediaType.AdultImage) {
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.FavMedia));
		} else {
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.FavMedia));					// 즐겨찾는 항목
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.RandomMedia_HasPartNo));		// 랜덤목록(분할 O)
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.RandomMedia_NoPartNo));		// 랜덤목록(분할 X)
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.MyTag));						// 나의태그
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.FavCategory));					// 즐겨찾는 분류
			treeNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.FavStudio));					// 즐겨찾는 서클
		}
		MyTreeNodeEntity[] treeNodeArr = new MyTreeNodeEntity[treeNodeList.size()];
		treeNodeList.toArray(treeNodeArr);

		return treeNodeArr;
	}

	/**
	 * Uses the same media type filter, but for AdultImage the list stays empty and a zero-length
	 * array is returned. The other supported types get eleven category roots, whose positions
	 * refreshRootInput relies on.
	 */
	private MyTreeNodeEntity[] getVirtualRoots(MediaType mediaType) {
		if (mediaType  == null) return null;
		if (mediaType != MediaType.Adult && mediaType != MediaType.Movie && mediaType != MediaType.TV && mediaType != MediaType.AdultImage) return null;
		List<MyTreeNodeEntity> extNodeList = new ArrayList<MyTreeNodeEntity>();

		if (mediaType != MediaType.AdultImage) {
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.MediaGroup));		// 미디어그룹
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.SubTitle));		// 자막여부
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Nation));		// 국가별
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Year));			// 연도별
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Actor));			// 배우별
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Category));		// 분류별
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Maker));			// 메이커
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.Label));			// 레이블/시리즈
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.ScreenSize));
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.VCodec));		// 비디오 코덱
			extNodeList.add(new MyTreeNodeEntity(mediaType, ReportDataType.ACodec));		// 오디오 코덱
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
