/*
 * A custom-drawn, double-buffered canvas that owns its items, lays them out left to right and
 * paints them inside a single rounded border. On each paint it first recomputes every item's
 * bounds from its measured width. Then it fills selected items with the selection colour, lets
 * each item draw its image and text, and draws a divider before every item but the first. A
 * mouse-up of button 1 is hit-tested against those bounds. Items register through addItem on
 * construction and leave through removeItem on dispose.
 */
package com.brametix.nebula.roundedtoolbar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A row of {@link RoundedToolItem}s inside one rounded border, separated by vertical lines.
 * Selected items are filled with the selection colour.
 */
public class RoundedToolbar extends Canvas {

	private final List<RoundedToolItem> items = new ArrayList<>();
	private int cornerRadius = 2;

	public RoundedToolbar(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, this::onMouseUp);
		addListener(SWT.Dispose, e -> {
			// Iterates over a copy because each item's dispose removes it from the list.
			for (RoundedToolItem item : getItems()) {
				item.dispose();
			}
		});
	}

	public void setCornerRadius(int radius) {
		checkWidget();
		cornerRadius = radius;
		redraw();
	}

	RoundedToolItem[] getItems() {
		return items.toArray(new RoundedToolItem[0]);
	}

	void addItem(RoundedToolItem item) {
		items.add(item);
		redraw();
	}

	void removeItem(RoundedToolItem item) {
		items.remove(item);
		if (!isDisposed()) {
			redraw();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(this);
		int width = 0;
		int height = 0;
		try {
			for (RoundedToolItem item : items) {
				Point p = item.computeSize(gc);
				width += p.x;
				height = Math.max(height, p.y);
			}
		} finally {
			gc.dispose();
		}
		// The extra 2 pixels leave room for the 1-pixel border on each side; e.g. items 72 and 50
		// wide and 28 high give 124x30.
		return new Point(wHint != SWT.DEFAULT ? wHint : width + 2, hHint != SWT.DEFAULT ? hHint : height + 2);
	}

	private void layoutItems(GC gc) {
		Rectangle area = getClientArea();
		int x = area.x + 1;
		for (RoundedToolItem item : items) {
			int w = item.computeSize(gc).x;
			// Items start 1 pixel inside the border and take the full height less the two border
			// pixels.
			item.bounds = new Rectangle(x, area.y + 1, w, Math.max(0, area.height - 2));
			x += w;
		}
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		layoutItems(gc);
		Rectangle area = getClientArea();
		Color border = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		Color selectedBack = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color selectedFore = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		// Round-rectangle arcs are given as diameters, so a radius of 2 gives a 4-pixel arc.
		int arc = 2 * cornerRadius;

		for (int i = 0; i < items.size(); i++) {
			RoundedToolItem item = items.get(i);
			Rectangle b = item.bounds;
			if (item.getSelection()) {
				// The rounded outline clipped to the item: rounded only where it meets the ends.
				gc.setClipping(b.x, area.y, b.width, area.height);
				gc.setBackground(selectedBack);
				gc.fillRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, arc, arc);
				gc.setClipping((Rectangle) null);
			}
			gc.setForeground(item.getSelection() ? selectedFore : getForeground());
			item.paint(gc);
			if (i > 0) {
				gc.setForeground(border);
				gc.drawLine(b.x, area.y, b.x, area.y + area.height - 1);
			}
		}
		gc.setForeground(border);
		gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, arc, arc);
	}

	private void onMouseUp(Event e) {
		if (e.button != 1) {
			return;
		}
		// Bounds come from the last paint, so a click before the first paint matches no item.
		for (RoundedToolItem item : getItems()) {
			if (item.bounds.contains(e.x, e.y)) {
				item.click();
				return;
			}
		}
	}
}
