/*
 * Starts a drag from a tree viewer only when something is selected, then supplies the selection as
 * the List that AMEntityDropAdapter.performDrop expects.
 */
package com.brametix.core.dnd;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the viewer's selected entities as a List through {@link AMEntityTransfer}.
 */
public class TreeNodeDragListener extends DragSourceAdapter {

	private final TreeViewer viewer;

	public TreeNodeDragListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// An empty selection cancels the drag, so no empty List is ever transferred.
		event.doit = !viewer.getStructuredSelection().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (AMEntityTransfer.getInstance().isSupportedType(event.dataType)) {
			// Other requested transfer types get no data.
			event.data = viewer.getStructuredSelection().toList();
		}
	}
}
