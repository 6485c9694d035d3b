/*
 * A toolbar item with no native handle of its own: its owner RoundedToolbar keeps the item list,
 * sets bounds before painting and forwards mouse clicks to click(). The item measures itself as
 * image, gap and text inside a margin, and paints itself within the bounds it was given. On each
 * state change it asks the owner to redraw.
 */
package com.brametix.nebula.roundedtoolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * An item of a {@link RoundedToolbar}: image and text; style SWT.PUSH, SWT.CHECK or SWT.RADIO.
 * Fires SWT.Selection when clicked.
 */
public class RoundedToolItem extends Item {

	static final int MARGIN = 6;
	static final int GAP = 4;

	private final RoundedToolbar parent;
	private boolean selection;
	private int verticalAlignment = SWT.CENTER;
	/**
	 * Assigned by the toolbar in its layout pass before each paint; also read there for
	 * hit-testing clicks.
	 */
	Rectangle bounds = new Rectangle(0, 0, 0, 0);

	public RoundedToolItem(RoundedToolbar parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.addItem(this);
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is intended here
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.redraw();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.redraw();
	}

	public boolean getSelection() {
		checkWidget();
		return selection;
	}

	/** Sets the selected state without firing events. */
	public void setSelection(boolean selected) {
		checkWidget();
		selection = selected;
		parent.redraw();
	}

	/** Vertical position of image and text in the item: SWT.TOP, SWT.CENTER or SWT.BOTTOM. */
	public void setVerticalAlignment(int alignment) {
		checkWidget();
		verticalAlignment = alignment;
		parent.redraw();
	}

	Point computeSize(GC gc) {
		Point text = getText().isEmpty() ? new Point(0, 0) : gc.textExtent(getText());
		Rectangle img = getImage() == null ? new Rectangle(0, 0, 0, 0) : getImage().getBounds();
		// The gap only separates an image from text, so an item with just one of them gets none;
		// e.g. a 16x16 image and 40x15 text give 16+4+40+12 = 72 by max(16,15)+12 = 28.
		int gap = img.width > 0 && text.x > 0 ? GAP : 0;
		return new Point(img.width + gap + text.x + 2 * MARGIN, Math.max(img.height, text.y) + 2 * MARGIN);
	}

	void paint(GC gc) {
		Point size = computeSize(gc);
		int contentHeight = size.y - 2 * MARGIN;
		int y;
		if (verticalAlignment == SWT.TOP) {
			y = bounds.y + MARGIN;
		} else if (verticalAlignment == SWT.BOTTOM) {
			y = bounds.y + bounds.height - MARGIN - contentHeight;
		} else {
			y = bounds.y + (bounds.height - contentHeight) / 2;
		}
		// Centres the measured content horizontally in the bounds, then steps past the left
		// margin.
		int x = bounds.x + (bounds.width - size.x) / 2 + MARGIN;
		if (getImage() != null) {
			Rectangle img = getImage().getBounds();
			gc.drawImage(getImage(), x, y + (contentHeight - img.height) / 2);
			x += img.width + GAP;
		}
		if (!getText().isEmpty()) {
			Point text = gc.textExtent(getText());
			gc.drawText(getText(), x, y + (contentHeight - text.y) / 2, true);
		}
	}

	/** Applies a click: toggles CHECK, selects RADIO (deselecting the others), then fires. */
	void click() {
		if ((getStyle() & SWT.CHECK) != 0) {
			selection = !selection;
		} else if ((getStyle() & SWT.RADIO) != 0) {
			for (RoundedToolItem item : parent.getItems()) {
				if ((item.getStyle() & SWT.RADIO) != 0) {
					// Only RADIO items take part, so CHECK and PUSH items in the same toolbar keep
					// their state.
					item.selection = item == this;
				}
			}
		}
		parent.redraw();
		notifyListeners(SWT.Selection, null);
	}

	@Override
	public void dispose() {
		// Detaches from the toolbar only on the first dispose; the toolbar's own dispose listener
		// also disposes each item.
		if (!isDisposed()) {
			parent.removeItem(this);
		}
		super.dispose();
	}
}
