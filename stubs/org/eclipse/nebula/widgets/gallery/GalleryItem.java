/*
 * Stand-in for Nebula Gallery's GalleryItem (not on Maven Central): an item of the stand-in Gallery.
 * A top-level item is a group whose children are the pictures; it carries text, image, data, colours
 * and font. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {
	private final Gallery gallery;
	private final GalleryItem parentItem;
	private final List<GalleryItem> children = new ArrayList<>();
	private boolean expanded;
	private Color background;
	private Color foreground;
	private Font font;

	/** A group at the end of the gallery. */
	public GalleryItem(Gallery parent, int style) {
		this(parent, style, parent.groups.size());
	}

	/** A group at the given position among the gallery's groups. */
	public GalleryItem(Gallery parent, int style, int index) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.groups.add(index, this);
		parent.changed();
	}

	/** An item at the end of a group. */
	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.children.add(this);
		gallery.changed();
	}

	@Override
	protected void checkSubclass() {
		// Item refuses subclasses outside SWT unless this is overridden
	}

	public Gallery getParent() {
		return gallery;
	}

	/** The group of this item, or null for a group. */
	public GalleryItem getParentItem() {
		return parentItem;
	}

	public GalleryItem[] getItems() {
		return children.toArray(new GalleryItem[0]);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		gallery.changed();
	}

	/** Own background, or null for the renderer's default. */
	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
		gallery.redraw(this);
	}

	/** Own foreground, or null for the renderer's default. */
	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
		gallery.redraw(this);
	}

	/** Own font, else the gallery's. */
	public Font getFont() {
		return font != null ? font : gallery.getFont();
	}

	public void setFont(Font font) {
		this.font = font;
		gallery.changed();
	}

	/** Disposes the children too and takes the item out of its group or gallery. */
	@Override
	public void dispose() {
		if (isDisposed()) return;
		for (GalleryItem child : getItems()) child.dispose();
		if (parentItem != null) parentItem.children.remove(this);
		else gallery.groups.remove(this);
		gallery.itemDisposed(this);
		super.dispose();
	}
}
