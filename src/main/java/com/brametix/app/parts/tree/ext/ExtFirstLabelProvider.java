/*
 * Labels the first tree column with each node's display name and node image. A row's text turns
 * blue when its display name contains either of two resolution strings, and the background is left
 * to the default. The text, image and styled-text methods cast without a type check, so they
 * expect only MyTreeNodeEntity elements. Only the colour method tolerates other element types.
 */
package com.brametix.app.parts.tree.ext;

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

public class ExtFirstLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider {

	public ExtFirstLabelProvider(Viewer viewer) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Image getImage(Object element) {
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity)element;
		return nodeEntity.getNodeImage();
	}

	@Override
	public String getText(Object element) {
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity)element;
		
		return nodeEntity.getDisplayName();
	}

	@Override
	public StyledString getStyledText(Object element) {
		MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity)element;
 
		return new StyledString(nodeEntity.getDisplayName());
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity)element;
			String txt = nodeEntity.getDisplayName();
			// indexOf returns -1 when the text is absent, so a name such as "Clip 1280x720" turns
			// blue while "Clip 1366x768" gets null, the viewer's default colour.
			if (txt.indexOf("1920x1080") != -1 || txt.indexOf("1280x720") != -1) {
				// System colours belong to the display, so this Color is not created here and
				// needs no disposal.
				return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			}
		}
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
}
