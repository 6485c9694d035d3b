/*
 * Stand-in for Nebula Gallery's DefaultGalleryItemRenderer (not on Maven Central): draws an item as
 * its image scaled into the cell, the bottom-left overlay images and the text below, highlighted when
 * selected. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {
	private static final int PAD = 4;

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		Display display = item.getDisplay();
		gc.setFont(item.getFont());
		int textHeight = gc.getFontMetrics().getHeight();
		if (isSelected()) {
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(x, y, width, height, 8, 8);
		}

		Image image = item.getImage();
		int imageHeight = height - textHeight - 3 * PAD;
		if (image != null && imageHeight > 0 && width > 2 * PAD) {
			Rectangle b = image.getBounds();
			Point size = getBestSize(b.width, b.height, width - 2 * PAD, imageHeight);
			int ix = x + (width - size.x) / 2;
			int iy = y + PAD + (imageHeight - size.y) / 2;
			gc.drawImage(image, 0, 0, b.width, b.height, ix, iy, size.x, size.y);
			drawOverlay(gc, item.getData(OVERLAY_BOTTOM_LEFT), ix, iy + size.y);
		}

		gc.setForeground(isSelected() ? display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
				: item.getParent().getForeground());
		String text = shorten(gc, item.getText(), width - 2 * PAD);
		gc.drawText(text, x + (width - gc.textExtent(text).x) / 2, y + height - PAD - textHeight, true);
	}

	/** Draws an Image or Image[] left to right with its bottom edge on bottom. */
	private void drawOverlay(GC gc, Object overlay, int x, int bottom) {
		Image[] images = overlay instanceof Image ? new Image[] { (Image) overlay }
				: overlay instanceof Image[] ? (Image[]) overlay : new Image[0];
		for (Image image : images) {
			if (image == null) continue;
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, bottom - b.height);
			x += b.width;
		}
	}
}
