/*
 * Stand-in for Nebula Gallery's Gallery (not on Maven Central): a canvas showing group items, each a
 * header with its child items in a grid, with vertical scrolling and mouse/arrow-key selection.
 * Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas {
	final List<GalleryItem> groups = new ArrayList<>();
	private final Set<GalleryItem> selection = new LinkedHashSet<>();
	/** Header bounds of groups and bounds of shown items, in content coordinates (y not scrolled). */
	private final Map<GalleryItem, Rectangle> bounds = new HashMap<>();
	/** Shown items in display order. */
	private final List<GalleryItem> laidOut = new ArrayList<>();
	private boolean layoutDirty = true;
	private GalleryItem anchor;
	private boolean disposing;

	private DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();

	private boolean lowQualityOnUserAction;
	private int higherQualityDelay = 500;
	private boolean lowQuality;
	private final Runnable restoreQuality = () -> {
		if (isDisposed()) return;
		lowQuality = false;
		redraw();
	};

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		// registered first, so the callers' mouse listeners already see the new selection
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.KeyDown, this::onKeyDown);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.Dispose, e -> {
			disposing = true;
			for (GalleryItem g : getItems()) g.dispose();
			itemRenderer.dispose();
		});
		ScrollBar bar = getVerticalBar();
		if (bar != null) bar.addListener(SWT.Selection, e -> {
			userAction();
			redraw();
		});
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer renderer) {
		groupRenderer = renderer;
		changed();
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		itemRenderer = renderer;
		redraw();
	}

	/** Draws images with low interpolation while the user scrolls. */
	public void setLowQualityOnUserAction(boolean lowQualityOnUserAction) {
		this.lowQualityOnUserAction = lowQualityOnUserAction;
	}

	/** Milliseconds after the last user action before images are drawn in high quality again. */
	public void setHigherQualityDelay(int higherQualityDelay) {
		this.higherQualityDelay = higherQualityDelay;
	}

	/** The top-level (group) items. */
	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	/** Selected items in the order they were selected. */
	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	/** The group header or item at a point in widget coordinates, or null. */
	public GalleryItem getItem(Point point) {
		ensureLayout();
		int y = point.y + scrollTop();
		for (Map.Entry<GalleryItem, Rectangle> e : bounds.entrySet())
			if (e.getValue().contains(point.x, y)) return e.getKey();
		return null;
	}

	public void redraw(GalleryItem item) {
		ensureLayout();
		Rectangle r = bounds.get(item);
		if (r != null) redraw(r.x, r.y - scrollTop(), r.width, r.height, false);
	}

	public void removeAll() {
		for (GalleryItem g : getItems()) g.dispose();
	}

	/** Items were added, removed, expanded or resized: lay out again before the next use. */
	void changed() {
		layoutDirty = true;
		redraw();
	}

	void itemDisposed(GalleryItem item) {
		selection.remove(item);
		if (anchor == item) anchor = null;
		if (!disposing) changed();
	}

	private int scrollTop() {
		ScrollBar bar = getVerticalBar();
		return bar == null ? 0 : bar.getSelection();
	}

	private void ensureLayout() {
		if (!layoutDirty) return;
		layoutDirty = false;
		bounds.clear();
		laidOut.clear();
		Rectangle area = getClientArea();
		int y = 0;
		GC gc = new GC(this);
		try {
			for (GalleryItem g : groups) y = groupRenderer.layout(gc, g, y, area.width, bounds, laidOut);
		} finally {
			gc.dispose();
		}
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int page = Math.max(1, area.height);
			bar.setValues(bar.getSelection(), 0, Math.max(y, page), page, 20, page);
		}
	}

	private void paint(GC gc) {
		ensureLayout();
		gc.setInterpolation(lowQuality ? SWT.LOW : SWT.HIGH);
		Rectangle area = getClientArea();
		int top = scrollTop();
		for (GalleryItem g : groups) {
			Rectangle h = bounds.get(g);
			if (h.y - top < area.height && h.y + h.height - top > 0)
				groupRenderer.draw(gc, g, h.x, h.y - top, h.width, h.height);
			GalleryItem[] children = g.getItems();
			for (int i = 0; i < children.length; i++) {
				Rectangle r = bounds.get(children[i]);
				if (r == null || r.y - top >= area.height || r.y + r.height - top <= 0) continue;
				gc.setClipping(r.x, r.y - top, r.width, r.height);
				itemRenderer.setSelected(selection.contains(children[i]));
				itemRenderer.draw(gc, children[i], i, r.x, r.y - top, r.width, r.height);
				gc.setClipping((Rectangle) null);
			}
		}
	}

	private void onMouseDown(Event e) {
		GalleryItem item = getItem(new Point(e.x, e.y));
		forceFocus();
		if (item != null && item.getParentItem() == null) {
			// a group header: toggles the group unless groups are always expanded
			if (e.button == 1 && !groupRenderer.isAlwaysExpanded()) item.setExpanded(!item.isExpanded());
			return;
		}
		// a right click on a selected item keeps the selection for the context menu
		if (e.button != 1 && item != null && selection.contains(item)) return;
		select(item, e.stateMask);
	}

	private void onKeyDown(Event e) {
		if (e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT && e.keyCode != SWT.ARROW_UP
				&& e.keyCode != SWT.ARROW_DOWN) return;
		ensureLayout();
		if (laidOut.isEmpty()) return;
		GalleryItem next = laidOut.contains(anchor) ? neighbour(anchor, e.keyCode) : laidOut.get(0);
		select(next, SWT.NONE);
		showItem(next);
	}

	private GalleryItem neighbour(GalleryItem from, int key) {
		int i = laidOut.indexOf(from);
		if (key == SWT.ARROW_LEFT) return laidOut.get(Math.max(0, i - 1));
		if (key == SWT.ARROW_RIGHT) return laidOut.get(Math.min(laidOut.size() - 1, i + 1));
		// up/down: the nearest row above/below, then the closest column
		Rectangle r = bounds.get(from);
		GalleryItem best = from;
		long bestDistance = Long.MAX_VALUE;
		for (GalleryItem it : laidOut) {
			Rectangle b = bounds.get(it);
			int dy = key == SWT.ARROW_DOWN ? b.y - r.y : r.y - b.y;
			long distance = dy * 100000L + Math.abs(b.x - r.x);
			if (dy > 0 && distance < bestDistance) {
				bestDistance = distance;
				best = it;
			}
		}
		return best;
	}

	private void showItem(GalleryItem item) {
		ScrollBar bar = getVerticalBar();
		Rectangle r = bounds.get(item);
		if (bar == null || r == null) return;
		int top = bar.getSelection(), height = getClientArea().height;
		if (r.y < top) bar.setSelection(r.y);
		else if (r.y + r.height > top + height) bar.setSelection(r.y + r.height - height);
		redraw();
	}

	private void select(GalleryItem item, int stateMask) {
		boolean multi = (getStyle() & SWT.MULTI) != 0;
		if (multi && item != null && (stateMask & SWT.MOD1) != 0) {
			if (!selection.remove(item)) selection.add(item);
			anchor = item;
		} else if (multi && item != null && (stateMask & SWT.SHIFT) != 0 && laidOut.contains(anchor)) {
			int a = laidOut.indexOf(anchor), b = laidOut.indexOf(item);
			selection.clear();
			selection.addAll(laidOut.subList(Math.min(a, b), Math.max(a, b) + 1));
		} else {
			selection.clear();
			if (item != null) selection.add(item);
			anchor = item;
		}
		redraw();
		if (item != null) {
			Event event = new Event();
			event.item = item;
			notifyListeners(SWT.Selection, event);
		}
	}

	private void userAction() {
		if (!lowQualityOnUserAction) return;
		lowQuality = true;
		getDisplay().timerExec(higherQualityDelay, restoreQuality); // a pending run is rescheduled
	}
}
