/*
 * Feeds the tree viewer from MyTreeNodeEntity data. A root array given as input becomes the top
 * level unchanged, and any other element is treated as a node whose sub-list supplies its
 * children. Parent and has-children checks also delegate to the node, so every element other than
 * the root array must be a MyTreeNodeEntity.
 */
package com.brametix.app.parts.tree.ext;

import com.brametix.entity.MyTreeNodeEntity;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ExtListContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	
	@Override
	public Object[] getChildren(Object parentElement) {
		// The array check must come first, because casting the input array to a single node would
		// throw.
		if(parentElement instanceof MyTreeNodeEntity[]){
			return (MyTreeNodeEntity[])parentElement;
		}
		
		// 그외는 treeNode
		List<MyTreeNodeEntity> subNode = ((MyTreeNodeEntity)parentElement).getSubList();
		return subNode.toArray();
	}

	@Override
	public Object getParent(Object folder) {
		return ((MyTreeNodeEntity)folder).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		MyTreeNodeEntity treeNode = (MyTreeNodeEntity)element;
		return treeNode.hasSubList();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Top-level elements take the same path as children, so the viewer input is expected to be
		// the root array.
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
