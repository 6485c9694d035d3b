/*
 * Feeds the virtual folder tree. The viewer input is the root node array itself, returned
 * unchanged as the top-level elements, and each node's children come from its sub list.
 */
package com.brametix.app.parts.tree.virtual;

import com.brametix.entity.MyTreeNodeEntity;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class VirtualListContentProvider
	implements IStructuredContentProvider, ITreeContentProvider
{
	@Override
	public Object[] getChildren(Object parentElement) {
		// Only the input array takes this branch; every other element is cast to MyTreeNodeEntity
		// and needs a non-null sub list.
		if (parentElement instanceof MyTreeNodeEntity[]) {
			return (MyTreeNodeEntity[]) parentElement;
		} else {
			MyTreeNodeEntity treeNode = (MyTreeNodeEntity) parentElement;
			List<MyTreeNodeEntity> subNode = treeNode.getSubList();
			return subNode.toArray();
		}
	}

	@Override
	public Object getParent(Object folder) {
		return ((MyTreeNodeEntity) folder).getParent();
	}

	/**
	 * Decides whether a node gets an expand arrow before its children are fetched through
	 * getChildren.
	 */
	public boolean hasChildren(Object element) {
		MyTreeNodeEntity treeNode = (MyTreeNodeEntity) element;
		return treeNode.hasSubList();
	}

	/**
	 * Top-level elements and children share one path, since getChildren recognises the input array
	 * and returns it as is.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
