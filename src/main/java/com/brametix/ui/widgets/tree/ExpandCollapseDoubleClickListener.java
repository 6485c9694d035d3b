/*
 * Reacts to a double-click in a JFace tree viewer by flipping the expanded state of the first
 * selected element, so one double-click opens a collapsed node and the next closes it.
 */
package com.brametix.ui.widgets.tree;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Toggles the expanded state of the double-clicked tree element.
 */
public class ExpandCollapseDoubleClickListener implements IDoubleClickListener {

	private final AbstractTreeViewer viewer;

	public ExpandCollapseDoubleClickListener(AbstractTreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Only the first element of a multi-selection is toggled, and leaf elements are left
		// alone.
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element != null && viewer.isExpandable(element)) {
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}
}
