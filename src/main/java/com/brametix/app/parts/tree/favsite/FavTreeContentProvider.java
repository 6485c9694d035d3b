/*
 * Supplies a tree whose input is an array of root sites and whose deeper levels come from each
 * site's sub list.
 */
package com.brametix.app.parts.tree.favsite;

import com.brametix.entity.FavSiteEntity;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FavTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		// The root array is its own list of children, which is what lets getElements delegate
		// here.
		if (parentElement instanceof FavSiteEntity[]) {
			return (FavSiteEntity[]) parentElement;
		}
		
		List<FavSiteEntity> subNode = ((FavSiteEntity) parentElement).getSubList();
		return subNode.toArray();
		
	}

	@Override
	public Object getParent(Object folder) {
		return ((FavSiteEntity)folder).getParent();
	}

	/**
	 * hasSub must agree with getSubList, or the expand arrow will not match the children shown.
	 */
	@Override
	public boolean hasChildren(Object element) {
		FavSiteEntity folder = (FavSiteEntity) element;
		
		return folder.hasSub();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {		
	}
}
