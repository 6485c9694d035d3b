/*
 * Stand-in for Nebula Gallery's DefaultGalleryGroupRenderer (not on Maven Central): lays out each
 * group as a header bar (image, text, expand arrow) followed by its items in a grid of fixed-size
 * cells, and draws the header. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultGalleryGroupRenderer {
	private static final int PAD = 4;
	private static final int ARROW = 12;

	private int minMargin;
	private int itemWidth = 80;
	private int itemHeight = 80;
	private int maxImageWidth = 16;
	private int maxImageHeight = 16;
	private boolean autoMargin;
	private boolean alwaysExpanded;

	/** Smallest gap between cells, horizontally and vertically. */
	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/** Spreads the spare width evenly between the columns. */
	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	/** Shows every group's items whatever its expanded state; headers then do not toggle. */
	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
	}

	public boolean isAlwaysExpanded() {
		return alwaysExpanded;
	}

	/** Largest size of the group image in the header. */
	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = maxImageHeight;
	}

	/** Expanding and collapsing is not animated here; the flag is accepted for the callers. */
	public void setAnimation(boolean animation) {
	}

	/**
	 * Puts the header bounds of group at y and the bounds of its shown items into bounds, appends
	 * the shown items to laidOut, and returns the y below the group.
	 */
	int layout(GC gc, GalleryItem group, int y, int width, Map<GalleryItem, Rectangle> bounds,
			List<GalleryItem> laidOut) {
		gc.setFont(group.getFont());
		int header = Math.max(gc.getFontMetrics().getHeight(), imageSize(group).y) + 2 * PAD;
		bounds.put(group, new Rectangle(0, y, width, header));
		y += header;
		if (!alwaysExpanded && !group.isExpanded()) return y;

		int columns = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		int margin = autoMargin ? Math.max(minMargin, (width - columns * itemWidth) / (columns + 1)) : minMargin;
		GalleryItem[] items = group.getItems();
		for (int i = 0; i < items.length; i++) {
			int x = margin + (i % columns) * (itemWidth + margin);
			int top = y + minMargin + (i / columns) * (itemHeight + minMargin);
			bounds.put(items[i], new Rectangle(x, top, itemWidth, itemHeight));
			laidOut.add(items[i]);
		}
		int rows = (items.length + columns - 1) / columns;
		return y + rows * (itemHeight + minMargin) + minMargin;
	}

	void draw(GC gc, GalleryItem group, int x, int y, int width, int height) {
		Display display = group.getDisplay();
		Color background = group.getBackground() != null ? group.getBackground()
				: display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Color foreground = group.getForeground() != null ? group.getForeground()
				: display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		gc.setBackground(background);
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(foreground);
		gc.setBackground(foreground);
		int left = x + PAD;
		int middle = y + height / 2;

		if (!alwaysExpanded) {
			int[] arrow = group.isExpanded()
					? new int[] { left, middle - 3, left + 8, middle - 3, left + 4, middle + 2 }
					: new int[] { left + 2, middle - 4, left + 7, middle, left + 2, middle + 4 };
			gc.fillPolygon(arrow);
			left += ARROW;
		}
		Image image = group.getImage();
		if (image != null) {
			Rectangle b = image.getBounds();
			Point size = imageSize(group);
			gc.drawImage(image, 0, 0, b.width, b.height, left, middle - size.y / 2, size.x, size.y);
			left += size.x + PAD;
		}
		gc.setFont(group.getFont());
		gc.drawText(group.getText(), left, middle - gc.getFontMetrics().getHeight() / 2, true);
		gc.drawLine(x, y + height - 1, x + width, y + height - 1);
	}

	private Point imageSize(GalleryItem group) {
		Image image = group.getImage();
		if (image == null) return new Point(0, 0);
		Rectangle b = image.getBounds();
		return AbstractGalleryItemRenderer.getBestSize(b.width, b.height, maxImageWidth, maxImageHeight);
	}
}
