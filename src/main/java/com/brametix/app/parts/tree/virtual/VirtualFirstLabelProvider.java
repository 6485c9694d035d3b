/*
 * Supplies the first column of the virtual folder tree: each node's image and display name, with a
 * blue foreground for nodes whose name mentions one of two screen resolutions and the default
 * colours otherwise.
 */
package com.brametix.app.parts.tree.virtual;

import com.brametix.entity.MyTreeNodeEntity;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class VirtualFirstLabelProvider
	extends LabelProvider
	implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider
{

	public VirtualFirstLabelProvider(Viewer viewer) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Image getImage(Object obj) {
		// Assumes every element is a MyTreeNodeEntity, and getText and getStyledText assume the
		// same; the cast throws ClassCastException for anything else.
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) obj;
		return nodeEntity.getNodeImage();
	}

	@Override
	public String getText(Object element) {
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) element;
		return nodeEntity.getDisplayName();
	}

	public StyledString getStyledText(Object element) {
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) element;
		return new StyledString(nodeEntity.getDisplayName());
	}

	@Override
	public Color getForeground(Object element) {
		// Only the foreground check tests the type first, so a non-node element here simply gets
		// the default colour.
		if (element instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) element;

			String txt = nodeEntity.getDisplayName();
			// This is a plain substring match, so a name containing 1280x720 anywhere turns blue
			// while one containing 1920x1200 does not.
			if (txt.indexOf("1920x1080") != -1 || txt.indexOf("1280x720") != -1) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			}
		}

		return null; // return null to use default color.
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
	
}
