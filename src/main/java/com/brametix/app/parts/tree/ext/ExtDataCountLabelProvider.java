/*
 * Supplies the second column's text, which is the node's data count as a plain number, and no
 * image. The viewer passed to the constructor is not kept.
 */
package com.brametix.app.parts.tree.ext;

import com.brametix.entity.MyTreeNodeEntity;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class ExtDataCountLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	public ExtDataCountLabelProvider(Viewer viewer) {
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();
		if (element instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity entity = (MyTreeNodeEntity)element;
			// A count of zero or less gives an empty cell rather than "0". An element that is not
			// a MyTreeNodeEntity keeps the empty StyledString built above.
			if (entity.getDataCount() > 0) {
				styledString = new StyledString(entity.getDataCount() + "");
			} else {
				styledString = new StyledString("");
			}
		}
		return styledString;
	}
}
