/*
 * Builds the folder tab of the main tree: a multi-select TreeViewer in a composite placed in the
 * given CTabFolder. Its roots are the folders the folder DB holds for the current media type, and
 * its children are read from disk on demand. createComposite runs as @PostConstruct and uses
 * context, eventBroker and menuService from the superclass. refreshRootInput must then be called
 * to load the roots. A selection goes to the selection service as a list, and its first folder is
 * shown in a part and posted on the event broker.
 */
package com.brametix.app.parts.tree.folder;

import com.brametix.app.parts.tree.AMTabTreeViewer;
import com.brametix.app.parts.tree.AMTreeViewerType;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;
import com.brametix.ui.widgets.tree.ExpandCollapseDoubleClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Folder tab: the registered folders of the media type, with their sub-folders on disk as children.
 * The selection is published as a list of folders.
 */
public class FolderTreeViewer extends AMTabTreeViewer {

	/** Popup menu of the folder tree, declared in the AMMainTreePart descriptor's menus. */
	public static final String POPUP_MENU_ID = "com.brametix.app.popupmenu.folder";

	@Inject private IAMPartService amPartService;

	/**
	 * Returned by getControl as the tab's control. The tree and every other widget of the tab live
	 * inside it.
	 */
	Composite composite;
	CTabFolder tabFolder;

	/**
	 * The constructor only stores the tab folder; the widgets are created later in
	 * createComposite.
	 */
	public FolderTreeViewer(CTabFolder tabFolder) {
		super(AMTreeViewerType.Folder);
		this.tabFolder = tabFolder;
	}

	@PostConstruct
	public void createComposite() {
		composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new FillLayout());

		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		treeViewer.setContentProvider(new FolderContentProvider());
		// Rows are matched by path, so a reload keeps the expanded folders open.
		treeViewer.setComparer(new IElementComparer() {
			@Override
			public boolean equals(Object a, Object b) {
				// Folders with the same path count as the same row, even though getChildren makes
				// new objects on every call. Any other pair falls back to identity.
				return a instanceof MyFileFolder && b instanceof MyFileFolder
						? ((MyFileFolder) a).getPath().equals(((MyFileFolder) b).getPath()) : a == b;
			}

			@Override
			public int hashCode(Object element) {
				// Must agree with equals, so folders hash by path.
				return element instanceof MyFileFolder ? ((MyFileFolder) element).getPath().hashCode() : element.hashCode();
			}
		});
		// Roots keep the DB order (sort number); sub-folders are sorted by name.
		treeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				MyFileFolder f1 = (MyFileFolder) e1, f2 = (MyFileFolder) e2;
				// The viewer compares only siblings, so if f1 is a root, f2 is one too. Returning
				// 0 then leaves the roots in input order.
				return f1.getParent() == null ? 0 : getComparator().compare(f1.getFolderName(), f2.getFolderName());
			}
		});
		treeViewer.addDoubleClickListener(new ExpandCollapseDoubleClickListener(treeViewer));
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
		column.getColumn().setWidth(300);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MyFileFolder folder = (MyFileFolder) element;
				// Roots show their full path and sub-folders only their name; the tooltip always
				// gives the full path.
				return folder.getParent() == null ? folder.getPath() : folder.getFolderName();
			}

			@Override
			public Image getImage(Object element) {
				return AMImages.Folder.getImage();
			}

			@Override
			public String getToolTipText(Object element) {
				return ((MyFileFolder) element).getPath();
			}
		});

		treeViewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// The selection is published as a java.util.List of elements, not as the
			// IStructuredSelection.
			context.get(ESelectionService.class).setSelection(selection.toList());
			// Only the first selected folder is opened in a part and posted; the other selected
			// folders reach only the selection service.
			if (selection.getFirstElement() instanceof MyFileFolder) {
				MyFileFolder folder = (MyFileFolder) selection.getFirstElement();
				// In freezing mode opening every sub-folder is the default.
				folder.setSubOpen(AMPropService.getInstance().getBoolean(PropType.Freezing_Mode));
				amPartService.showPart(folder, false);
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", folder);
			}
		});

		Menu menu = new Menu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		menuService.registerContextMenu(treeViewer.getControl(), POPUP_MENU_ID);
	}

	@Override
	public void refreshRootInput(MediaType mediaType) {
		setMediaType(mediaType);
		// Roots arrive in the order the folder DB returns them, and the comparator keeps that
		// order.
		List<MyFileFolder> roots = AMDB.getFolderDB().getMyFolderList(mediaType.name());
		// Expanded rows are saved before setInput and restored after it. The path-based comparer
		// lets the newly created folder objects match the saved ones.
		Object[] expanded = treeViewer.getExpandedElements();
		// The input is an array because getElements casts it to Object[].
		treeViewer.setInput(roots.toArray(new MyFileFolder[0]));
		treeViewer.setExpandedElements(expanded);
	}

	@Override
	public Composite getControl() {
		return composite;
	}

	/** Children are the (non-hidden) sub-directories on disk, created as folders of the same type. */
	private static class FolderContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be the array set in refreshRootInput; any other type fails this cast.
			return (Object[]) inputElement;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Each call creates new MyFileFolder objects from disk. Only path, type and parent are
			// set; other fields keep the values of a new MyFileFolder.
			MyFileFolder parent = (MyFileFolder) parentElement;
			List<MyFileFolder> children = new ArrayList<>();
			for (File dir : subDirectories(parent)) {
				MyFileFolder child = new MyFileFolder();
				child.setPath(dir.getAbsolutePath());
				child.setType(parent.getType());
				child.setParent(parent);
				children.add(child);
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// Returns the parent link set in getChildren, which is null for roots; the label
			// provider and comparator test that null.
			return ((MyFileFolder) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Answers by listing the directory, so a folder that holds only files or hidden
			// directories shows no expand arrow.
			return subDirectories((MyFileFolder) element).length > 0;
		}

		private static File[] subDirectories(MyFileFolder folder) {
			File[] dirs = new File(folder.getPath()).listFiles(f -> f.isDirectory() && !f.isHidden());
			// listFiles gives null when the path is missing or is not a readable directory, and
			// that case is treated as having no children.
			return dirs == null ? new File[0] : dirs;
		}
	}
}
