/*
 * Renders the count column of the virtual folder tree as plain styled text: a node's data count in
 * digits when it is positive, otherwise a blank cell, and never an image.
 */
package com.brametix.app.parts.tree.virtual;

import com.brametix.entity.MyTreeNodeEntity;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class VirtualDataCountLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	
	public VirtualDataCountLabelProvider(Viewer viewer) {
		super();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	public Image getImage(Object obj) {
		return null;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();

		// Anything other than a tree node keeps the empty StyledString made above.
		if (element instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) element;

			// Zero or negative counts show a blank cell instead of 0, while a count of 12 becomes
			// the text 12.
			if (nodeEntity.getDataCount() > 0) {
				styledString = new StyledString("" + nodeEntity.getDataCount());
			} else {
				styledString = new StyledString("");
			}
		}
		return styledString;
	}
	
}
