/*
 * Stand-in for Nebula Opal's SwitchButton (not on Maven Central): an on/off switch drawn as a
 * rounded box whose coloured half shows the state text, followed by a label; a click toggles it
 * and fires a selection event. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class SwitchButton extends Canvas {
	private static final int GAP = 5;

	private boolean selection;
	private String text = "";
	private String textForSelect = "On";
	private String textForUnselect = "Off";
	private int marginX = 5;
	private int marginY = 3;
	private Color selectedBackground;
	private Color selectedForeground;
	private Color unselectedBackground;
	private Color unselectedForeground;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		Display display = getDisplay();
		selectedBackground = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
		selectedForeground = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		unselectedBackground = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		unselectedForeground = display.getSystemColor(SWT.COLOR_WHITE);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && getClientArea().contains(e.x, e.y)) toggle();
		});
		addListener(SWT.KeyDown, e -> {
			if (e.character == ' ' || e.character == SWT.CR) toggle();
		});
	}

	private void toggle() {
		selection = !selection;
		redraw();
		notifyListeners(SWT.Selection, new Event());
	}

	public boolean getSelection() {
		return selection;
	}

	/** Sets the state without firing a selection event. */
	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	/** Label drawn to the right of the switch. */
	public void setText(String text) {
		this.text = text;
		redraw();
	}

	/** Text inside the switch when it is on. */
	public void setTextForSelect(String textForSelect) {
		this.textForSelect = textForSelect;
		redraw();
	}

	/** Text inside the switch when it is off. */
	public void setTextForUnselect(String textForUnselect) {
		this.textForUnselect = textForUnselect;
		redraw();
	}

	/** Space between the state text and the switch border. */
	public void setInsideMargin(int marginX, int marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
		redraw();
	}

	public void setSelectedBackgroundColor(Color color) {
		selectedBackground = color;
		redraw();
	}

	public void setSelectedForegroundColor(Color color) {
		selectedForeground = color;
		redraw();
	}

	public void setUnselectedBackgroundColor(Color color) {
		unselectedBackground = color;
		redraw();
	}

	public void setUnselectedForegroundColor(Color color) {
		unselectedForeground = color;
		redraw();
	}

	/** Size of one half of the switch: the wider state text plus the margins. */
	private Point halfSize(GC gc) {
		Point on = gc.textExtent(textForSelect), off = gc.textExtent(textForUnselect);
		return new Point(Math.max(on.x, off.x) + 2 * marginX, Math.max(on.y, off.y) + 2 * marginY);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point half = halfSize(gc);
			Point label = gc.textExtent(text);
			int width = 2 * half.x + (text.isEmpty() ? 0 : GAP + label.x);
			int height = Math.max(half.y, label.y);
			return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
		} finally {
			gc.dispose();
		}
	}

	private void paint(GC gc) {
		gc.setFont(getFont());
		gc.setAntialias(SWT.ON);
		Point half = halfSize(gc);
		int height = Math.min(half.y, getClientArea().height);
		int top = (getClientArea().height - height) / 2;
		int width = 2 * half.x;

		// the state half is coloured, the other half is the knob
		int stateX = selection ? 0 : half.x;
		int knobX = selection ? half.x : 0;
		gc.setBackground(selection ? selectedBackground : unselectedBackground);
		gc.fillRoundRectangle(0, top, width - 1, height - 1, 6, 6);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRoundRectangle(knobX + 1, top + 1, half.x - 2, height - 3, 6, 6);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.drawRoundRectangle(0, top, width - 1, height - 1, 6, 6);

		String state = selection ? textForSelect : textForUnselect;
		Point extent = gc.textExtent(state);
		gc.setForeground(selection ? selectedForeground : unselectedForeground);
		gc.drawText(state, stateX + (half.x - extent.x) / 2, top + (height - extent.y) / 2, true);

		if (!text.isEmpty()) {
			gc.setForeground(getForeground());
			gc.drawText(text, width + GAP, (getClientArea().height - gc.textExtent(text).y) / 2, true);
		}
	}
}
