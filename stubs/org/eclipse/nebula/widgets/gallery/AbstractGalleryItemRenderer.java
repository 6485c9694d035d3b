/*
 * Stand-in for Nebula Gallery's AbstractGalleryItemRenderer (not on Maven Central): base of the
 * renderers that draw one gallery item into its cell. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractGalleryItemRenderer {
	/** Data key of an Image or Image[] drawn over the bottom-left corner of the item's image. */
	public static final String OVERLAY_BOTTOM_LEFT = "org.eclipse.nebula.widget.gallery.bottomLeftOverlay";

	private boolean selected;

	/** Draws item (the index-th of its group) into the cell at x, y of width x height. */
	public abstract void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height);

	/** Whether the item being drawn is selected; set by the gallery before each draw. */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Called when the gallery is disposed; subclasses free their resources here. */
	public void dispose() {
	}

	/** The size of a width x height picture scaled down, keeping its ratio, to fit maxWidth x maxHeight. */
	public static Point getBestSize(int width, int height, int maxWidth, int maxHeight) {
		double scale = Math.min(1.0, Math.min((double) maxWidth / width, (double) maxHeight / height));
		return new Point(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
	}

	/** text, cut with "..." to fit width pixels in the GC's font. */
	protected static String shorten(GC gc, String text, int width) {
		if (gc.textExtent(text).x <= width) return text;
		int n = text.length();
		while (n > 0 && gc.textExtent(text.substring(0, n) + "...").x > width) n--;
		return text.substring(0, n) + "...";
	}
}
